/*
 * Base for every outgoing request: a type, an action and a parameter map keyed by server key
 * names. Subclasses fill the map through setDevice and setValue in their constructors and define
 * the immediate and remove-on-error policy. Each instance gets a timestamp and a random id when
 * created.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.utils.EMMALog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class EMMATransmitObject {

    private String type;
    private String action;
    /**
     * Shared by all setters; keys are the names EMMAKeysController returns, and a later put under
     * the same key replaces the earlier value.
     */
    private Map<String, Object> params = new HashMap<>();
    private String id;

    public abstract boolean isImmediateOperation();

    public abstract boolean removeOnError();

    /**
     * Runs before any subclass constructor body, so setType and setAction have not run yet here.
     */
    public EMMATransmitObject() {
        setValue(EMMAKeysController.ServerKey.TIMESTAMP, getTimeStamp());
        // check requests and events carry the impression delegate flag
        if ("check".equals(getAction()) || "event".equals(getType())) {
            setValue(EMMAKeysController.ServerKey.EMMA_IMPRESSION_DELEGATE, true);
        }
        // A fresh random UUID string, so two requests with identical parameters still have
        // different ids.
        this.id = UUID.randomUUID().toString();
    }


    /**
     * Stores the device UUID under both the UDID and device-id keys, then model, software and
     * firmware data.
     */
    public void setDevice(EMMADevice emmaDevice) {
        setValue(EMMAKeysController.ServerKey.UDID, emmaDevice.getUUID());
        setValue(EMMAKeysController.ServerKey.DEVICE_ID, emmaDevice.getUUID());
        setValue(EMMAKeysController.ServerKey.DEVICE, emmaDevice.getModel());

        setValue(EMMAKeysController.ServerKey.APP_VERSION, emmaDevice.getSoftwareInfo().getAppVersion());
        setValue(EMMAKeysController.ServerKey.SDKBUILD, emmaDevice.getSoftwareInfo().getSdkBuild());
        setValue(EMMAKeysController.ServerKey.LANGUAGE, emmaDevice.getSoftwareInfo().getLanguage());

        setValue(EMMAKeysController.ServerKey.OS_VERSION, emmaDevice.getFirmwareInfo().getOsVersion());
        setValue(EMMAKeysController.ServerKey.OS_BUILD, emmaDevice.getFirmwareInfo().getOsBuild());

        // Location keys are added only when location info exists; otherwise they stay absent from
        // the map.
        if(emmaDevice.getLocationInfo()!=null) {
            setValue(EMMAKeysController.ServerKey.LATITUDE, emmaDevice.getLocationInfo().getLocation().getLatitude());
            setValue(EMMAKeysController.ServerKey.LONGITUDE, emmaDevice.getLocationInfo().getLocation().getLongitude());
            setValue(EMMAKeysController.ServerKey.CITY, emmaDevice.getLocationInfo().getCity());
            setValue(EMMAKeysController.ServerKey.COUNTRY, emmaDevice.getLocationInfo().getCountry());
            setValue(EMMAKeysController.ServerKey.STATE, emmaDevice.getLocationInfo().getState());
        }
    }

    /**
     * A null value is logged and skipped, so it neither adds the key nor clears an earlier value.
     */
    protected void setValue(EMMAKeysController.ServerKey key, Object value) {
        if (value != null) {
            params.put(EMMAKeysController.getInstance().getKey(key), value);
        } else {
            EMMALog.d("Cannot assign null value for " + EMMAKeysController.getInstance().getKey(key));
        }
    }

    protected Object getValue(EMMAKeysController.ServerKey key) {
        return params.get(EMMAKeysController.getInstance().getKey(key));
    }

    /**
     * Formats the current time to the second in the device's default time zone. A new formatter is
     * built on each call.
     */
    private String getTimeStamp() {
        Date currentDate = new Date();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDate.format(currentDate);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the value stored by setType and throws UnsupportedOperationException while none is
     * set.
     */
    public String getType() {
        if (type == null) {
            throw new UnsupportedOperationException();
        }
        return type;
    }

    public String getAction() {
        if (action == null) {
            throw new UnsupportedOperationException();
        }
        return action;
    }

    protected void setType(String type) {
        this.type = type;
    }

    protected void setAction(String action) {
        this.action = action;
    }

    public void setAttributes(Map<String, Object> attributes) {
        setValue(EMMAKeysController.ServerKey.EVENT_ATTRIBUTES, attributes);
    }

    /**
     * Returns the map stored by setAttributes, or null when none was set; the cast is unchecked.
     */
    public Map<String, Object> getAttributtes() {
        return (Map<String, Object>) getValue(EMMAKeysController.ServerKey.EVENT_ATTRIBUTES);
    }
}
