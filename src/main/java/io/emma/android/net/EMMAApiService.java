package io.emma.android.net;

import io.emma.android.model.internal.EMMAOperation;
import io.emma.android.model.internal.EMMAOperationsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit description of the operations endpoint, relative to the configured API URL.
 */
public interface EMMAApiService {

    @POST("operations")
    Call<EMMAOperationsResponse> sendOperation(@Body EMMAOperation operation);
}
