/*
 * Makes Retrofit service proxies that parse JSON with one lenient Jackson mapper and run their
 * callbacks on the main thread. builder holds the common setup; the two create methods differ only
 * in the call factory.
 */
package net.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Retrofit services that talk to the backend at {@link #baseUrl}. All services share one
 * OkHttpClient; a service made with a session token sends it as "Authorization: Bearer <token>".
 */
public final class ApiClient {

    /** Root of the backend, ending in "/"; read each time a service is created. */
    public static String baseUrl;
    public static String baseMediaUrl;

    public static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Unknown JSON fields are skipped instead of failing the parse, so extra fields in a response
     * do not break a call.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ApiClient() {
    }

    public static <T> T create(Context context, Class<T> service) {
        return builder().callFactory(httpClient).build().create(service);
    }

    public static <T> T createWithToken(Context context, Class<T> service, final String token) {
        return builder()
                .callFactory(request -> httpClient.newCall(
                        request.newBuilder().header("Authorization", "Bearer " + token).build()))
                .build()
                .create(service);
    }

    private static Retrofit.Builder builder() {
        // Callbacks are posted to this main-thread handler, so they may touch views. baseUrl is
        // read here, so it must hold the root before any service is made.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .callbackExecutor(mainHandler::post);
    }
}
