/*
 * Submits the username and password as form fields and parses the reply into a JsonResult carrying
 * a LoginEntity.
 */
package com.renletec.pos.task;

import com.renletec.pos.constants.ServerUrl;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.LoginEntity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 登录提交
 */

public class LoginTask extends BaseTask {

    /**
     * Returns immediately. The outcome reaches the listener later, and a login-timeout reply also
     * triggers the AuthContext logout inside HttpRequest.
     */
    public void login(String name,String pwd,OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_LOGIN)
                .addParams("username",name)
                .addParams("pwd",pwd)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<LoginEntity>>(){}.getType();
                        return parseJsonFromType(json,type);
                    }
                }).post();
    }



}
