/*
 * Wraps one form POST or JSON POST through OkHttpUtils, with parameters collected by chained add
 * calls before sending. Responses arrive asynchronously in a StringCallback, and success2 hands
 * the body to the InnerResponseListener. It parses the body, forwards successful results, logs the
 * user out on a login-timeout result and reports every other outcome through onFailed. Both
 * callbacks drop the outcome if no listener has been set by the time the response returns.
 */
package com.renletec.pos.task;

import android.support.annotation.Nullable;

import com.renletec.pos.app.AuthContext;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.utils.StringUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基础的Http访问类，默认使用Post方式访问，对返回的数据格式统一处理-拦截到Service接口类中处理
 */

public class HttpRequest {

    /**
     * Form fields and files collected by the add methods; post() sends them, postJson() does not.
     */
    private HttpParams mParams;
    private String mUrl;
    private onResponseListener mOnResponse;
    /**
     * Receives the parse and outcome calls from success2 and the error callback; set through
     * setOnResponse.
     */
    private InnerResponseListener mInnerResponseListener;

    /**
     * The url is used as given; BaseTask.createRequest adds the server base in front of the path.
     */
    public HttpRequest(String url) {
        mUrl = url;
        mParams = new HttpParams();
    }

    public void post() {
        doPost();
    }


    /**
     * Each add method returns this so calls chain, e.g.
     * createRequest(path).addParams(...).setOnResponse(...).post().
     */
    public HttpRequest addParams(String key, String value) {
        if (mParams != null) {
            mParams.put(key, value);
        }
        return this;
    }

    /**
     * Puts every string in the list under the same key.
     */
    public HttpRequest addListParams(String key,List<String> value){
        if(mParams != null){
            mParams.putUrlParams(key,value);
        }
        return this;
    }

    public HttpRequest addFileParams(String key, File value) {
        if (mParams != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public HttpRequest addFilesParams (String key,List<File> value){
        if(mParams != null){
            mParams.putFileParams(key,value);
        }
        return this;
    }

    /**
     * post提交
     * @param json
     */
    public void postJson(String json){
        // Sends json as the whole request body; parameters added through the add methods are not
        // included.
        OkHttpUtils.post(mUrl)
                .postJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (mInnerResponseListener != null) {
                            success2(s);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        if (mInnerResponseListener != null) {
                            // A missing exception yields an empty message instead of a null one.
                            mInnerResponseListener.onFailed(e != null ? e.getMessage():"");
                        }
                    }
                });
    }


    private void doPost() {
        // Asynchronous: post() returns at once, and the result comes later through the callbacks
        // below.
        OkHttpUtils.post(mUrl).params(mParams).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (mInnerResponseListener != null) {
                    success2(s);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                if (mInnerResponseListener != null) {
                    mInnerResponseListener.onFailed(e != null ? e.getMessage():"");
                }
            }
        });
    }


    public void setResponse(onResponseListener onResponse) {
        mOnResponse = onResponse;
    }

    /**
     * Returns this so the listener can be set inside a chain just before post().
     */
    public HttpRequest setOnResponse(InnerResponseListener onResponse){
        mInnerResponseListener = onResponse;
        return this;
    }

    private void success(String result) {
        // 后期进行默认拦截数据反馈统一处理
        if (!StringUtils.isNullOrEmpty(result)) {
            try {
                JsonResult jsonResult = mOnResponse.onParse(result);
                if (jsonResult.isSuccess()) {
                    mOnResponse.onCallBack(jsonResult);
                } else {
                    // 登录超时或未登录
                    if (jsonResult.isLoginTimeout()) {
                        AuthContext.getInstance().logout();
                    }
                    mOnResponse.onFailed(jsonResult.getMsg());
                }
            } catch (Exception e) {
                mOnResponse.onFailed(e.getMessage());
            }
        } else {
            mOnResponse.onFailed("null");
        }
    }

    /**
     * An empty or null body reports the literal text "null". Otherwise onParse builds the
     * JsonResult, and the catch turns any exception into onFailed with its message, including one
     * from calling isSuccess() when Gson maps the body to null.
     */
    private void success2(String result) {
        // 后期进行默认拦截数据反馈统一处理
        if (!StringUtils.isNullOrEmpty(result)) {
            try {
                JsonResult jsonResult = mInnerResponseListener.onParse(result);
                if (jsonResult.isSuccess()) {
                    mInnerResponseListener.onCallBack(jsonResult);
                } else {
                    // 登录超时或未登录
                    if (jsonResult.isLoginTimeout()) {
                        // A login-timeout failure first clears the session, then still reports the
                        // server's msg to onFailed.
                        AuthContext.getInstance().logout();
                    }
                    mInnerResponseListener.onFailed(jsonResult.getMsg());
                }
            } catch (Exception e) {
                mInnerResponseListener.onFailed(e.getMessage());
            }
        } else {
            mInnerResponseListener.onFailed("null");
        }
    }


    public interface onResponseListener<T> {

        /**
         * 当数据解析成功并且判断是否逻辑成功isSuccess()时进入回调方法
         * @param result
         */
        void onCallBack(JsonResult<T> result);

        /**
         * 当数据解析成功后但是isSuccess()返回值是fasle时调用该方法，并且将服务器返回的错误信息映射在msg字段上
         * @param msg
         */
        void onFailed(String msg);

        /**
         * Turns the raw body into a JsonResult; success2 catches any exception thrown here and
         * reports it through onFailed.
         */
        JsonResult<T> onParse(String result) throws Exception;
    }
}
