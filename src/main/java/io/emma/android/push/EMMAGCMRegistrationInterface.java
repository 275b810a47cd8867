package io.emma.android.push;

/**
 * An interface via which callbacks from the GCM registration are received.
 */
public interface EMMAGCMRegistrationInterface {
    /**
     * The onGCMRegister callback.
     *
     * @param sender_id The sender id for GCM registration.
     */
    void onGCMRegister(String sender_id);
}
