/*
 * Builds a Retrofit service over OkHttp with 30-second read and connect timeouts and sends
 * operations to it asynchronously. One interceptor logs full request and response bodies, but only
 * while the EMMA log level is VERBOSE. A network interceptor adds the apiUser and apiKey headers
 * to every request. Gson decodes in-app responses with InAppResponseAdapter, and each reply
 * reaches the status callback on the main thread.
 */
package io.emma.android.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.emma.android.interfaces.EMMAOperationStatusInterface;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMAOperation;
import io.emma.android.model.internal.EMMAOperationsResponse;
import io.emma.android.utils.EMMALog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client that sends operations to the EMMA API.
 *
 * @see EMMAApiService
 */
public class EMMAApiClient {

    private final EMMAApiService service;

    public EMMAApiClient(final Context context, String url, final String apiUser, final String apiKey) {

        // Created once and reused by the interceptor below, which calls it directly instead of
        // registering it, so logging can be switched per request.
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The level is read on every request, so a runtime change of EMMALog's
                        // level takes effect on the next call without rebuilding the client.
                        if (EMMALog.getLevel() == Log.VERBOSE) {
                            return logging.intercept(chain);
                        } else {
                            return chain.proceed(chain.request());
                        }
                    }
                })
                .addNetworkInterceptor(new Interceptor() {
                    // Network interceptors run for each network attempt, including redirects, so
                    // the credentials are present on every hop.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        //interceptor just to add headers
                        Request original = chain.request();
                        // header() replaces any existing value of the same name rather than adding
                        // a second one.
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("apiUser", apiUser)
                                .header("apiKey", apiKey)
                                .method(original.method(), original.body());
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });

        // The date format must match the server's timestamps, or Date fields fail to parse and the
        // call ends in onFailure.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(EMMAInAppResponse.class, new InAppResponseAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // Retrofit rejects a base URL whose path does not end in '/', so the url argument must
        // follow that rule.
        final Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(url)
                .client(httpClient.build())
                // Replies are treated on the main thread, as they may show in-app views; Retrofit
                // does so by itself only when it detects a Dalvik VM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        service = retrofit.create(EMMAApiService.class);
    }

    /**
     * The lock only covers creating and enqueuing the call; the callbacks run later on the main
     * thread, outside it.
     */
    public synchronized void sendOperation(final EMMAOperation operation, final EMMAOperationStatusInterface callback) {

        //POST a operations payload object
        final Call<EMMAOperationsResponse> call = service.sendOperation(operation);
        call.enqueue(new Callback<EMMAOperationsResponse>() {

            @Override
            public void onResponse(Call<EMMAOperationsResponse> call, retrofit2.Response<EMMAOperationsResponse> response) {
                // For example, HTTP 200 with body status 200 is sent, and HTTP 200 with body
                // status 503 fails. A 404 counts as sent with a null body, because Retrofit gives
                // no body for non-2xx codes.
                if (response.code() < 500 && (response.body() == null || response.body().status < 500)) {
                    callback.onObjectsSent(operation, response.body());
                } else {
                    // No throwable is passed for server-side errors, so listeners see a null
                    // cause.
                    callback.onObjectsFailed(operation, null);
                }
            }

            @Override
            public void onFailure(Call<EMMAOperationsResponse> call, Throwable t) {
                EMMALog.d("Error processing operation call");
                // Retrofit reaches this path for network errors and for failures while converting
                // the response, such as malformed JSON.
                callback.onObjectsFailed(operation, t);
            }
        });
    }

}
