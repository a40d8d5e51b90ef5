/*
 * Stand-in for the okhttputils library (com.lzy.okhttputils): callback that receives the response
 * body as a string. Both methods are called on the main thread.
 */
package com.lzy.okhttputils.callback;

import android.support.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

    /** Called for a 2xx response; s is the body text. */
    public abstract void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response);

    /** Called on an IO error (e set) or a non-2xx response (response set, e says the code). */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
    }
}
