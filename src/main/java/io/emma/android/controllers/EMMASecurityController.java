package io.emma.android.controllers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EMMASecurityController {
    private static EMMASecurityController INSTANCE = new EMMASecurityController();

    private List<String> emmaDomains;

    private List<String> whitelist;

    private EMMASecurityController(){
        emmaDomains =  Arrays.asList("emma.io", "emmasolutions.net", "powlink.io");
    }

    /**
     * Returns the shared EMMASecurityController instance
     * @return the EMMASecurityController instance
     */
    public static EMMASecurityController getInstance(){
        return INSTANCE;
    }

    /**
     * Checks if url belongs to emma domains
     * @param url url to be checked
     * @return boolean
     */
    private Boolean checkEMMADomain(String url){
        String host;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for(String domain : this.emmaDomains){
            if(host.equals(domain) || host.endsWith("." + domain)){
                return true;
            }
        }
        return false;
    }

    /**
     * Sets domain url whitelist
     * @param whitelist wanted whitelist
     */
    public void setWhitelist(List<String> whitelist){
        this.whitelist = whitelist;
    }

    /**
     * gets current domain whitelist
     * @return the current whitelist
     */
    public List<String> getWhitelist(){
        return this.whitelist;
    }

    /**
     * Checks if the url is in whitelist
     * @param url url to be checked
     * @return boolean
     */
    public Boolean urlInWhitelist(String url){
        if(this.whitelist == null || url == null || url.equals("")) {
            return true;
        }

        if(checkEMMADomain(url)){
            return true;
        }

        for(String domain : this.whitelist){
            if(url.startsWith(domain) && endsAtHostBoundary(url, domain)){
                return true;
            }
        }
        return false;
    }

    private boolean endsAtHostBoundary(String url, String prefix){
        if(prefix.isEmpty() || url.length() == prefix.length()){
            return true;
        }
        return !isHostChar(prefix.charAt(prefix.length() - 1)) || !isHostChar(url.charAt(prefix.length()));
    }

    private boolean isHostChar(char c){
        return Character.isLetterOrDigit(c) || c == '.' || c == '-';
    }
}
