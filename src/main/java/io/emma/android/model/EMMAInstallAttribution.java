package io.emma.android.model;

/**
 * Install attribution info answered by user/attribution_info (data.attributionInfo). A status of
 * "campaign" means the install was attributed and the answer is kept.
 */
public class EMMAInstallAttribution {

    private String status;

    public String getStatus() {
        return status;
    }
}
