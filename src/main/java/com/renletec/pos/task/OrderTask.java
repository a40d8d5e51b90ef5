/*
 * Order endpoints: each method chains parameters onto a request created from a ServerUrl path,
 * attaches an InnerResponseListener whose getParseData names the payload class, and posts
 * asynchronously. Ints are sent as decimal strings, e.g. id 7 becomes "7". in, printer and out
 * parse into PrinterEntity, the photo upload into PhotoResultEntity, and the two order lookups
 * into OrderEntity.
 */
package com.renletec.pos.task;

import com.renletec.pos.constants.ServerUrl;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.NoPayOrderStatus;
import com.renletec.pos.entity.OrderEntity;
import com.renletec.pos.entity.OrderPayEntity;
import com.renletec.pos.entity.PhotoResultEntity;
import com.renletec.pos.entity.PrinterEntity;
import com.renletec.pos.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

/**
 *  订单相关服务
 */

public class OrderTask extends BaseTask {

    /**
     * 获取停车
     * @param token
     * @param id
     * @param mOnCallBackParamsListener
     */
    public void getPlaceInfo(String token, int id, OnCallBackParamsListener mOnCallBackParamsListener) {
        // Looks up by the given id and expects an OrderEntity payload.
        createRequest(ServerUrl.ORDER_PLACE)
                .addParams("token", token)
                .addParams("id", "" + id)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<OrderEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();
    }

    /**
     * 获取订单的显示信息
     *
     * @param token
     * @param plateber
     * @param page
     * @param mOnCallBackParamsListener
     */
    public void getNoPayOrder(String token, String plateber, int orderType, int page, OnCallBackParamsListener mOnCallBackParamsListener) {
        // page and orderType are sent as strings, e.g. page 2 and orderType 1 become "2" and "1";
        // plateber is sent as given.
        createRequest(ServerUrl.ORDER_NO_PAY)
                .addParams("token", token)
                .addParams("plateber", plateber)
                .addParams("page", "" + page)
                .addParams("order_type", "" + orderType)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<OrderPayEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();
    }


    /**
     * 上传图片资源
     *
     * @param mOnCallBackParamsListener
     * @param params token, type, order_id, imgPath
     * @throws Exception
     */
    public void uploadPhoto(OnCallBackParamsListener mOnCallBackParamsListener, String... params) throws Exception {
        // params must hold at least four strings in the order token, type, order_id, imgPath.
        // Fewer throws ArrayIndexOutOfBoundsException before any request is built, and any extra
        // ones are ignored.
        String token = params[0];
        String type = params[1];
        String order_id = params[2];
        String imgPath = params[3];
        // dir is fixed here, not taken from params.
        String dir = "car";
        File file = new File(imgPath);
        // The image is sent twice: once as the multipart field file and once as a Base64 string in
        // base64, which is read from imgPath while the parameters are built. Exceptions raised
        // there propagate to the caller, as nothing here catches them.
        createRequest(ServerUrl.ORDER_PHOTO)
                .addParams("token", token)
                .addFileParams("file", file)
                .addParams("base64", StringUtils.encodeBase64File(imgPath))
                .addParams("type", type)
                .addParams("dir", dir)
                .addParams("order_id", order_id)
                .setOnResponse(new InnerResponseListener(mOnCallBackParamsListener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<PhotoResultEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }

                    // Before forwarding, writes the request's type argument onto the parsed
                    // PhotoResultEntity, so the listener sees which type the upload was for. This
                    // is the outer String from params[1], not the local Type in getParseData.
                    @Override
                    public void onCallBack(JsonResult result) {
                        // A result without data skips the assignment but is still forwarded.
                        if (result.getData() != null) {
                            PhotoResultEntity data = (PhotoResultEntity) result.getData();
                            data.type = type;
                        }
                        super.onCallBack(result);
                    }

                }).post();
    }


    /**
     * file is a path; it is wrapped in a File without checking that it exists. The place id goes
     * as a decimal string, and dir is fixed to car.
     */
    public void in(String token, String file, int park_place_id, String plateber, OnCallBackParamsListener listener) {
        File img = new File(file);
        createRequest(ServerUrl.ORDER_IN)
                .addParams("token", token)
                .addFileParams("file", img)
                .addParams("park_place_id", "" + park_place_id)
                .addParams("plateber", plateber)
                .addParams("dir", "car")
                .setOnResponse(new InnerResponseListener(listener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<PrinterEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();

    }


    /**
     * order_ids is one string passed through unchanged; the reply is parsed into PrinterEntity, as
     * in in() and out().
     */
    public void printer(String token, String order_ids, OnCallBackParamsListener listener) {
        createRequest(ServerUrl.ORDER_PRINT)
                .addParams("token", token)
                .addParams("order_ids", order_ids)
                .setOnResponse(new InnerResponseListener(listener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<PrinterEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();

    }

    /**
     * order_id is a string here, while getParkOrder takes an int and converts it.
     */
    public void out(String token, String order_id, OnCallBackParamsListener listener) {
        createRequest(ServerUrl.ORDER_OUT)
                .addParams("token", token)
                .addParams("order_id", order_id)
                .setOnResponse(new InnerResponseListener(listener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<PrinterEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();
    }

    /**
     * Sends only token and plateber and expects a NoPayOrderStatus payload.
     */
    public void getNoPayOrderStatus(String token, String plateber, OnCallBackParamsListener listener) {
        createRequest(ServerUrl.PARK_NO_PAY)
                .addParams("token", token)
                .addParams("plateber", plateber)
                .setOnResponse(new InnerResponseListener(listener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<NoPayOrderStatus>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();

    }

    /**
     * 通过订单id获取订单信息
     *
     * @param token
     * @param id
     * @param listener
     */
    public void getParkOrder(String token, int id, OnCallBackParamsListener listener) {
        // Same OrderEntity payload as getPlaceInfo, but the int id is sent under order_id instead
        // of id.
        createRequest(ServerUrl.PARK_ORDER)
                .addParams("token", token)
                .addParams("order_id", "" + id)
                .setOnResponse(new InnerResponseListener(listener) {
                    @Override
                    JsonResult getParseData(String json) {
                        Type type = new TypeToken<JsonResult<OrderEntity>>() {
                        }.getType();
                        return parseJsonFromType(json, type);
                    }
                }).post();
    }

}
