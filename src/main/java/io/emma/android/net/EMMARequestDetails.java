package io.emma.android.net;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One form request to the web services and its outcome; saved in pending.plist, so it must stay
 * serializable.
 */
public class EMMARequestDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public Map<String, String> parameters;
    public int idws;
    public int responseType;
    public int tag;
    public long timestamp;
    public int numError;
    public int errorType;
    public boolean needToRepeat;
    public String response;

    public EMMARequestDetails(Map<String, String> parameters, int idws, int responseType, int tag) {
        // Copied into a HashMap so the details stay serializable whatever map is passed.
        this.parameters = new HashMap<>(parameters);
        this.idws = idws;
        this.responseType = responseType;
        this.tag = tag;
    }
}
