/*
 * Payment endpoints: pay posts a payment with its order and auth-code fields, getPayment fetches a
 * PaymentEntity list for a plate, and getPaymentFee fetches a CarFeeEntity for an order. Each
 * posts asynchronously and parses the reply into a JsonResult whose payload class is named in
 * getParseData.
 */
package com.renletec.pos.task;

import com.renletec.pos.constants.ServerUrl;
import com.renletec.pos.entity.CarFeeEntity;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.PayResultEntity;
import com.renletec.pos.entity.PaymentEntity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 支付服务
 */

public class PaymentTask extends BaseTask {


    /**
     * params needs at least four ints in this order: type, pay_type, order_id, is_nopay. Fewer
     * throws ArrayIndexOutOfBoundsException before the request. Both order_id and order_ids are
     * sent.
     */
    public void pay(OnCallBackParamsListener callBackParamsListener,
                    String token, String order_ids, String auth_code, int... params) {
        // Each int is sent as its decimal string, e.g. pay_type 3 becomes "3"; ints past the
        // fourth are never read.
        int type = params[0];
        int pay_type = params[1];
        int order_id = params[2];
        int is_nopay = params[3];
        // auth_code and order_ids are passed through as given.
        createRequest(ServerUrl.PAYMENT_INDEX)
                .addParams("token", token)
                .addParams("type", "" + type)
                .addParams("pay_type", "" + pay_type)
                .addParams("order_id", "" + order_id)
                .addParams("is_nopay", "" + is_nopay)
                .addParams("auth_code", auth_code)
                .addParams("order_ids", order_ids)
                .setOnResponse(new InnerResponseListener(callBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<PayResultEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();

    }

    /**
     * Unlike the other two methods, no token is sent, only the plate string.
     */
    public void getPayment(String plateber, OnCallBackParamsListener callBackParamsListener) {
        createRequest(ServerUrl.PAYMENT_CONFIG)
                .addParams("plateber", plateber)
                .setOnResponse(new InnerResponseListener(callBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        // The list TypeToken gives Gson PaymentEntity as the element type for the
                        // payload.
                        Type type = new TypeToken<JsonResult<List<PaymentEntity>>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();
    }

    /**
     * noPayMoney is formatted by float-to-string conversion, e.g. 12.5f gives "12.5" and 5f gives
     * "5.0".
     */
    public void getPaymentFee(String token,String orderId,float noPayMoney,OnCallBackParamsListener callBackParamsListener){
        createRequest(ServerUrl.PAYMENT_GET_CAR_FEE)
                .addParams("order_id",orderId)
                .addParams("token",token)
                .addParams("no_pay_money",""+noPayMoney)
                .setOnResponse(new InnerResponseListener(callBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        // The reply carries a single CarFeeEntity, not a list as in getPayment.
                        Type type = new TypeToken<JsonResult<CarFeeEntity>>(){}.getType();
                        return parseJsonFromType(json,type);
                    }
                }).post();
    }


}
