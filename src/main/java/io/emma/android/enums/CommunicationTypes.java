package io.emma.android.enums;

/**
 * Communication ids sent as e_inapp_communication_id with in-app clicks and impressions. The
 * views keep their own constants: startview 2, adball 4, banner 5, strip 6.
 */
public enum CommunicationTypes {
    NATIVE_AD(7);

    private final int communicationId;

    CommunicationTypes(int communicationId) {
        this.communicationId = communicationId;
    }

    public int getCommunicationId() {
        return communicationId;
    }
}
