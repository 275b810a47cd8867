/*
 * Builds a short-URL resolve request of type "stu" and action "resolve" that carries an identifier
 * and a subdomain; it is marked immediate and to be removed on error.
 */
package io.emma.android.model.internal;

import java.util.Map;

public class EMMAInternalShortUrlRequest extends EMMATransmitObject {

    public EMMAInternalShortUrlRequest(String stuId, String stuSub) {
        setType(getType());
        setAction(getAction());
        // getParams returns the live parameter map, so these puts write straight into the request
        // under literal keys; unlike setValue they also store null ids.
        Map<String, Object> params = getParams();
        params.put("stu_id", stuId);
        params.put("stu_subdomain", stuSub);
    }

    @Override
    public String getAction() {
        return "resolve";
    }

    @Override
    public String getType() {
        return "stu";
    }

    @Override
    public boolean isImmediateOperation() {
        return true;
    }

    @Override
    public boolean removeOnError() {
        return true;
    }
}
