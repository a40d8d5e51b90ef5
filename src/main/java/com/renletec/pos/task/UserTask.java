/*
 * Wraps the server's user endpoints as methods that each build a request from a ServerUrl
 * constant, add the caller's token and any extra fields, attach an InnerResponseListener around
 * the caller's callback, and post it. The listener's getParseData turns the response body into a
 * JsonResult. Calls that return data type it through a Gson TypeToken, while feedback and password
 * change use the untyped parseNoParamsJson. UserTask declares no fields of its own, so its methods
 * need no particular call order.
 */
package com.renletec.pos.task;

import com.renletec.pos.constants.ServerUrl;
import com.renletec.pos.entity.ChargeStatisticsEntity;
import com.renletec.pos.entity.IndexEntity;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.LotWatchingEntity;
import com.renletec.pos.entity.NoChargingEntity;
import com.renletec.pos.entity.ProTypeEntity;
import com.renletec.pos.entity.TollWatchingEntity;
import com.renletec.pos.entity.WorkStatusEntity;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings({"unused", "unchecked"})
public class UserTask extends BaseTask {

    // Posts only the token to USER_INDEX, and the callback gets a JsonResult whose payload is an
    // IndexEntity.
    public void getMainIndex(String token, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_INDEX)
                .addParams("token",token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult<IndexEntity> getParseData(String json) {
                        // The empty anonymous subclass {} keeps the full generic type
                        // JsonResult<IndexEntity> at runtime, which erasure would otherwise drop,
                        // so Gson can build a real IndexEntity instead of a plain map.
                        Type type = new TypeToken<JsonResult<IndexEntity>>() {}.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    // Same token-only post, to USER_WORK, with a WorkStatusEntity payload parsed the same way.
    public void turnWork(String token, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_WORK)
                .addParams("token",token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult<WorkStatusEntity> getParseData(String json) {
                        Type type = new TypeToken<JsonResult<WorkStatusEntity>>() {}.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    // Token-only post to USER_FEE, with the payload read as a single ChargeStatisticsEntity.
    public void fee(String token, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_FEE)
                .addParams("token",token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult<ChargeStatisticsEntity> getParseData(String json) {
                        Type type = new TypeToken<JsonResult<ChargeStatisticsEntity>>() {}.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    // Token-only post to USER_NOCHARGE; unlike the calls above, the payload is a list.
    public void noCharge(String token, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_NOCHARGE)
                .addParams("token",token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult<List<NoChargingEntity>> getParseData(String json) {
                        // Nesting List inside the TypeToken lets Gson build NoChargingEntity
                        // elements, where a bare List would yield maps.
                        Type type = new TypeToken<JsonResult<List<NoChargingEntity>>>() {}.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    // Token-only post to USER_PLACE_MONITOR, with the payload read as a list of LotWatchingEntity.
    public void placeMonitor(String token, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_PLACE_MONITOR)
                .addParams("token",token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult<List<LotWatchingEntity>> getParseData(String json) {
                        Type type = new TypeToken<JsonResult<List<LotWatchingEntity>>>() {}.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    // Token-only post to USER_MONEY_MONITOR, with the payload read as a list of
    // TollWatchingEntity.
    public void moneyMonitor(String token, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_MONEY_MONITOR)
                .addParams("token",token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult<List<TollWatchingEntity>> getParseData(String json) {
                        Type type = new TypeToken<JsonResult<List<TollWatchingEntity>>>() {}.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    // Token-only post to USER_FEEDBACK_TYPE, with the payload read as a list of ProTypeEntity.
    public void feedbackType(String token, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_FEEDBACK_TYPE)
                .addParams("token",token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult<List<ProTypeEntity>> getParseData(String json) {
                        Type type = new TypeToken<JsonResult<List<ProTypeEntity>>>() {}.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    public void feedback(String token,int type, int park_group_id, String timelen,  String content,  List<File> fileList, OnCallBackParamsListener mOnCallBackParamsListener){
        // The int arguments become decimal strings, so type 2 and park_group_id 15 go out as "2"
        // and "15". Every file in fileList shares the single key file[], and cometype is always
        // the fixed "1".
        createRequest(ServerUrl.USER_FEEDBACK)
                .addParams("token",token)
                .addParams("type",type+"")
                .addParams("park_group_id",park_group_id+"")
                .addParams("timelen",timelen+"")
                .addParams("content",content)
                .addFilesParams("file[]", fileList)
                .addParams("cometype","1")
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    // The reply carries no typed payload, so the callback only sees the raw
                    // JsonResult.
                    @Override
                    JsonResult getParseData(String json) {
                        return parseNoParamsJson(json);
                    }
                })
                .post();
    }

    // Sends the token and the new password as pwd; no old password is part of the request.
    public void modPwd(String token,String newPwd, OnCallBackParamsListener mOnCallBackParamsListener){
        createRequest(ServerUrl.USER_MOD_PWD)
                .addParams("token",token)
                .addParams("pwd",newPwd)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        return parseNoParamsJson(json);
                    }
                })
                .post();
    }
}
