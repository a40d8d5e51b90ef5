package com.renletec.pos.entity;

/**
 * Reply envelope of every backend call: {"code": 1, "msg": "...", "data": ...}.
 * code 1 is success, 0 failure, -1 login timed out.
 */
public class JsonResult<T> {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_LOGIN_TIMEOUT = -1;

    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isLoginTimeout() {
        return code == CODE_LOGIN_TIMEOUT;
    }
}
