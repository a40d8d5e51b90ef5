/*
 * Park endpoints that fetch groups and places. Each builds a request carrying the token, posts it
 * asynchronously and parses the reply with a List TypeToken, so the JsonResult payload holds typed
 * entities.
 */
package com.renletec.pos.task;

import com.renletec.pos.constants.ServerUrl;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.ParkGroupEntity;
import com.renletec.pos.entity.ParkPlaceEntity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Park服务类
 */

public class ParkTask extends BaseTask {

    /**
     * 获取Park停车场的两层数据分区
     *
     * @param token
     */
    public void getGroup(String token, OnCallBackParamsListener mOnCallBackParamsListener) {
        // Sends only the token; the listener receives a JsonResult whose data is the group list.
        createRequest(ServerUrl.PARK_GROUP)
                .addParams("token", token)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        // Passing the full generic type lets Gson build ParkGroupEntity elements
                        // rather than generic maps.
                        Type type = new TypeToken<JsonResult<List<ParkGroupEntity>>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                })
                .post();
    }

    /**
     * 获取车位
     *
     * @param token
     * @param id
     * @param mOnCallBackListener
     */
    public void getPlaces(String token, int id, OnCallBackParamsListener mOnCallBackListener) {
        // The int id is sent as text, e.g. 15 becomes "15"; the reply is a list of
        // ParkPlaceEntity.
        createRequest(ServerUrl.PARK_PLACE)
                .addParams("token", token)
                .addParams("id", "" + id)
                .setOnResponse(new InnerResponseListener(mOnCallBackListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<List<ParkPlaceEntity>>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();
    }

    /**
     * Takes no id; park_status is always the fixed string "2" rather than a parameter.
     */
    public void idlePlaces(String token, OnCallBackParamsListener mOnCallBackListener) {
        createRequest(ServerUrl.PARK_CHOOSE)
                .addParams("token", token)
                .addParams("park_status", "2")
                .setOnResponse(new InnerResponseListener(mOnCallBackListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        // Parses the same List<ParkPlaceEntity> shape as getPlaces.
                        Type type = new TypeToken<JsonResult<List<ParkPlaceEntity>>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();
    }

}
