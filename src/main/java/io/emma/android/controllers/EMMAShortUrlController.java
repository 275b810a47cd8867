/*
 * Recognizes short link URLs by their host and resolves them: the id and subdomain taken from the
 * URL go to the operation queue as a request, then the app's launch activity is brought forward.
 * isShortPowlinkDomain accepts a host that equals, or is a subdomain of, an entry in the built-in
 * list or in the configured custom list; resolveShortUrl needs at least one path segment and a
 * host.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.emma.android.model.internal.EMMAInternalShortUrlRequest;
import io.emma.android.utils.EMMALog;

import java.util.List;

public class EMMAShortUrlController {

    private final String[] defaultShortUrlDomains = {"pwlnk.io"};

    private String[] customShortPowlinkDomains;

    // Context
    private Context context;

    public EMMAShortUrlController(Context context){
        this.context = context;
        customShortPowlinkDomains = EMMAConfig.getInstance(context).getShortPowlinkDomains();
    }

    public boolean isShortPowlinkDomain(String url){
        if(url==null){
            return false;
        }

        String host = Uri.parse(url).getHost();
        for(String domain : defaultShortUrlDomains){
            // The host is null when the string has no authority part, so such URLs fall through to
            // false.
            if(host != null && (host.equals(domain) || host.endsWith("." + domain))){
                return true;
            }
        }

        if(customShortPowlinkDomains!=null){
            for(String domain : customShortPowlinkDomains){
                if(host != null && (host.equals(domain) || host.endsWith("." + domain))){
                    return true;
                }
            }
        }

        return false;
    }

    public void resolveShortUrl(Uri shortUrl){
        List<String> params = shortUrl.getPathSegments();

        if(params.size()==0 || shortUrl.getHost()==null){
            EMMALog.d("Short powlink url with invalid format");
            return;
        }

        // Only the first host label is kept, so "abc.pwlnk.io" gives "abc".
        String domain = shortUrl.getHost().split("\\.")[0];

        // The first path segment loses its leading character, so a segment "xAb12" gives the id
        // "Ab12".
        String shortUrlId = new StringBuilder(params.get(0)).deleteCharAt(0).toString();

        EMMAInternalShortUrlRequest internalShortUrlRequest = new EMMAInternalShortUrlRequest(shortUrlId, domain);

        new EMMAController(context).getOperationQueue().addObjectToQueue(internalShortUrlRequest);

        startMainActivity();
    }

    private void startMainActivity(){
        try{
            // If no launch intent exists, the resulting exception is caught below and only logged.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch(Exception e){
            EMMALog.d("The main activity can not be opened");
        }
    }

}
