/*
 * Builds one Retrofit NetworkService on first use and returns that same instance afterwards.
 * Replies are parsed by Gson into the JSON types that NetworkService declares.
 */
package com.talroza.itvplus.data.network;

import android.os.Handler;
import android.os.Looper;

import com.talroza.itvplus.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkBuilder {
    private static NetworkService networkService;

    public static NetworkService getNetworkService() {
        // Built on the first call only, so BASE_URL and the converter are fixed for the life of
        // the process.
        if (networkService == null) {
            networkService = new Retrofit.Builder()
                    .baseUrl(Constant.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they are delivered on the main thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(NetworkService.class);
        }
        return networkService;
    }
}
