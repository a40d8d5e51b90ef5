/*
 * Stand-in for the okhttputils library (com.lzy.okhttputils): a POST built from HttpParams (a form,
 * or multipart/form-data when any file is present) or from a JSON string, sent through okhttp3 with
 * enqueue. The body is read on the OkHttp thread; the callback runs on the main thread.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {

    private final String mUrl;
    private HttpParams mParams = new HttpParams();
    private String mJson;

    public PostRequest(String url) {
        mUrl = url;
    }

    public PostRequest params(HttpParams params) {
        if (params != null) {
            mParams = params;
        }
        return this;
    }

    public PostRequest postJson(String json) {
        mJson = json;
        return this;
    }

    public void execute(final StringCallback callback) {
        final Request request = new Request.Builder().url(mUrl).post(buildBody()).build();
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliverError(callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                final String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliverError(callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                final Response finalResponse = response;
                OkHttpUtils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        // The first argument, isFromCache, is always false here because this stub
                        // keeps no response cache, unlike okhttputils, whose cache modes can
                        // deliver a cached body with true.
                        callback.onResponse(false, body, request, finalResponse);
                    }
                });
            }
        });
    }

    private void deliverError(final StringCallback callback, final Call call, final Response response,
                              final Exception e) {
        OkHttpUtils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
            }
        });
    }

    private RequestBody buildBody() {
        if (mJson != null) {
            return RequestBody.create(mJson, MediaType.parse("application/json; charset=utf-8"));
        }
        boolean hasFiles = false;
        for (List<File> files : mParams.fileParamsMap.values()) {
            if (!files.isEmpty()) {
                hasFiles = true;
            }
        }
        if (!hasFiles) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : mParams.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value != null ? value : "");
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> entry : mParams.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                multipart.addFormDataPart(entry.getKey(), value != null ? value : "");
            }
        }
        for (Map.Entry<String, List<File>> entry : mParams.fileParamsMap.entrySet()) {
            for (File file : entry.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type == null) {
                    type = "application/octet-stream";
                }
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.parse(type)));
            }
        }
        return multipart.build();
    }
}
