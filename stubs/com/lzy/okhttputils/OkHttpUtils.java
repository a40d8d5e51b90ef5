/*
 * Stand-in for the okhttputils library (com.lzy.okhttputils): entry point that hands POST requests
 * to one shared okhttp3 OkHttpClient.
 */
package com.lzy.okhttputils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient sClient = new OkHttpClient();
    private static Handler sDelivery;
    private static Application sContext;

    public static void init(Application app) {
        sContext = app;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static OkHttpClient getOkHttpClient() {
        return sClient;
    }

    /**
     * Handler on the main thread that runs the callbacks.
     */
    public static synchronized Handler getDelivery() {
        if (sDelivery == null) {
            sDelivery = new Handler(Looper.getMainLooper());
        }
        return sDelivery;
    }
}
