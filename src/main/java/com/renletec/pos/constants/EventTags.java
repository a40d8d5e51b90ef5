/*
 * String tags for EventBus posts. A post reaches only the subscribers with a matching tag, so
 * senders and listeners must use the same constant.
 */
package com.renletec.pos.constants;

public class EventTags {

    public static final String PUSH_RECEIVE_DATA = "push_Receive_data";

    public final static String QUERY_PRINTER_STATUS = "query_printer_status";

    public final static String UPDATE_BLUETOOTH_STATUS = "update_bluetooth_status";

    public final static String REQUEST_BLUETOOTH_OPEN = "request_bluetooth_open";

    public final static String LOGOUT = "logout";
    public final static String PARKING_IN = "parking_in";
    public final static String PARKING_OUT = "parking_out";

    public final static String PAYED_SUCCESS = "payed_success";
}
