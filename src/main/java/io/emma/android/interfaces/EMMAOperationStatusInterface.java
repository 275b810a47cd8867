package io.emma.android.interfaces;

import io.emma.android.model.internal.EMMAOperation;
import io.emma.android.model.internal.EMMAOperationsResponse;

/**
 * Result of sending one operation to the API: the server answer, or the failure cause (may be
 * null when the server answered with an error status).
 */
public interface EMMAOperationStatusInterface {

    void onObjectsSent(EMMAOperation operation, EMMAOperationsResponse response);

    void onObjectsFailed(EMMAOperation operation, Throwable cause);
}
