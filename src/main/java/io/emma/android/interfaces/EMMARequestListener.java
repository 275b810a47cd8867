package io.emma.android.interfaces;

/**
 * Follows one queued request. The id is the request's custom id, or its generated id when no
 * custom id was set.
 */
public interface EMMARequestListener {

    void onStarted(String id);

    /**
     * @param closed true when the answer carried something to show (a rule or an in-app message)
     */
    void onSuccess(String id, boolean closed);

    void onFailed(String id);
}
