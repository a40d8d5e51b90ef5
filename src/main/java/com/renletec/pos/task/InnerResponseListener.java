/*
 * Adapts a BaseTask.OnCallBackParamsListener to HttpRequest's listener. Successful results go to
 * onSuccess and failures to onFailed, while parsing is left to getParseData in anonymous
 * subclasses.
 */
package com.renletec.pos.task;

import com.renletec.pos.entity.JsonResult;

/**
 * 内部方法监听
 */

public abstract class InnerResponseListener implements HttpRequest.onResponseListener{

    /**
     * May be null, in which case every callback does nothing.
     */
    private BaseTask.OnCallBackParamsListener mOnCallBackParamsListener;

    public InnerResponseListener(BaseTask.OnCallBackParamsListener onCallBackParamsListener) {
        mOnCallBackParamsListener = onCallBackParamsListener;
    }

    @Override
    public void onCallBack(JsonResult result) {
        if(mOnCallBackParamsListener != null){
            mOnCallBackParamsListener.onSuccess(result);
        }
    }

    @Override
    public JsonResult onParse(String result) throws Exception {
        return getParseData(result);
    }

    @Override
    public void onFailed(String msg) {
        if(mOnCallBackParamsListener != null){
            mOnCallBackParamsListener.onFailed(msg);
        }
    }

    /**
     * Package-private, so only subclasses inside this package can supply the parser.
     */
    abstract JsonResult getParseData(String json);

}
