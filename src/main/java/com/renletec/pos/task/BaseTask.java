/*
 * Shared base for the endpoint task classes. It builds an HttpRequest against the server's base
 * URL and turns JSON response bodies into JsonResult objects, using a fresh Gson from GsonCreater
 * each time.
 */
package com.renletec.pos.task;

import com.renletec.pos.constants.ServerUrl;
import com.renletec.pos.entity.JsonResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Service接口基类，提供对网络服务接口的网络访问
 * 默认的访问url
 */

public class BaseTask {

    /**
     * Endpoint paths are relative, e.g. "user/login", and are joined to ServerUrl.BASE.
     */
    protected HttpRequest createRequest(String url) {
        HttpRequest request = new HttpRequest(ServerUrl.BASE + url);
        return request;
    }

    protected JsonResult parseNoParamsJson(String json) {
        Gson gson = GsonCreater.create();
        Type type = new TypeToken<JsonResult>() {
        }.getType();
        // Parses with the raw JsonResult type, so Gson is given no payload class for the data it
        // holds.
        return gson.fromJson(json, type);
    }

    /**
     * 根据泛型类型吧Json映射到对应的实体类中
     * @param json
     * @param type
     * @return
     */
    protected JsonResult parseJsonFromType(String json, Type type) {
        // The caller's Type, e.g. a TypeToken of JsonResult<LoginEntity>, decides which class the
        // payload becomes.
        Gson gson = GsonCreater.create();
        return gson.fromJson(json, type);
    }

    public interface OnCallBackParamsListener {

        void onSuccess(JsonResult result);
        void onFailed(String errorMsg);

    }


    public interface OnCallBackListener {
        void onSuccess();
        void onFailed(String errorMsg);
    }
}
