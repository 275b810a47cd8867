package io.emma.android.model.internal;

/**
 * Description of this device. One instance is shared and updated in place, so holders of it see
 * the new values.
 */
public class EMMADevice {

    private String UUID;
    private String deviceId;
    private String model;
    private EMMAFirmwareInfo firmwareInfo;
    private EMMASoftwareInfo softwareInfo;
    private EMMAUserLocationInfo locationInfo;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    /**
     * The UUID is known once it is set and not empty.
     */
    public boolean haveUUID() {
        return UUID != null && !UUID.isEmpty();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public EMMAFirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    public void setFirmwareInfo(EMMAFirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }

    public EMMASoftwareInfo getSoftwareInfo() {
        return softwareInfo;
    }

    public void setSoftwareInfo(EMMASoftwareInfo softwareInfo) {
        this.softwareInfo = softwareInfo;
    }

    public EMMAUserLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(EMMAUserLocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
}
