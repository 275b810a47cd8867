package io.emma.android.model.internal;

import java.util.List;

/**
 * API answer to an operation: the overall status (500 and above is a failure) and one status per
 * object sent.
 */
public class EMMAOperationsResponse {

    public int status;
    public List<EMMAOperationStatusResponse> operations;
}
