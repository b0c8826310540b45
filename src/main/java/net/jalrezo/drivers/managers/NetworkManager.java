package net.jalrezo.drivers.managers;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit instance for the drivers API. The base URL is the system property
 * drivers.api.url, read when the instance is first built.
 */
public final class NetworkManager {
    private static final String BASE_URL_PROPERTY = "drivers.api.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8000/";
    private static Retrofit retrofit = null;

    private NetworkManager() {

    }

    /**
     * Callbacks run on the main thread, where the activities update their views.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
