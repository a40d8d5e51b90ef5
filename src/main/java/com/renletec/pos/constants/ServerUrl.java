package com.renletec.pos.constants;

/**
 * Paths are relative and get appended to BASE. BASE ends with "/", so a path must not start with
 * one. For example, BASE + USER_LOGIN ends in "/user/login". The system property "pos.server"
 * points BASE at another server, e.g. "http://127.0.0.1:8080/".
 */
public class ServerUrl {

    public static final String BASE = System.getProperty("pos.server", "https://api.test.parking.example/");

    public static final String USER_LOGIN = "user/login";

    public static final String USER_INDEX = "user/index";
    public static final String ORDER_PRINT = "user/print";
    public static final String USER_FEE = "user/fee";
    public static final String USER_WORK = "user/work";
    public static final String USER_NOCHARGE = "user/nocharge";


    public static final String PARK_GROUP = "park/group";
    public static final String PARK_CHOOSE = "park/choose";
    public static final String PARK_PLACE = "park/place";
    public static final String PARK_ORDER = "park/order";

    /**
     * This differs from ORDER_NO_PAY only in its prefix, and each reaches a different endpoint.
     */
    public static final String PARK_NO_PAY = "park/noPay";

    public static final String ORDER_NO_PAY = "order/noPay";


    public static final String ORDER_PLACE = "order/place";
    public static final String ORDER_IN = "order/in";

    public static final String ORDER_OUT = "order/out";

    public static final String ORDER_PHOTO = "order/photo";
    public static final String PAYMENT_CONFIG = "payment/config";

    public static final String PAYMENT_GET_CAR_FEE = "payment/getCarFee";

    public static final String PAYMENT_INDEX = "payment/index";


    public static final String USER_FEEDBACK_TYPE = "user/feedbackType";
    public static final String USER_FEEDBACK = "user/feedback";

    /**
     * The password change is served by the user/edit path.
     */
    public static final String USER_MOD_PWD = "user/edit";
    public static final String USER_MONEY_MONITOR = "user/moneyMonitor";
    public static final String USER_PLACE_MONITOR = "user/placeMonitor";

}
