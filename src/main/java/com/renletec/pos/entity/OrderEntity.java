/*
 * Order record that UnPayOrderAdapter renders; park_status sits next to the PARK_STATUS constants
 * 0 and 1.
 */
package com.renletec.pos.entity;

public class OrderEntity {
    public static final int PARK_STATUS_UN_IN     = 0;
    public static final int PARK_STATUS_IN_ED     = 1;

    public String address;
    public int order_id;
    public String title;
    public int park_place_id;
    public int park_status;
    public String plateber;
    public String in_time;
    public String out_time;
    public float money;
    public String in_img;
    public String out_img;
    public int no_pay_count;

    public int no_pay;

    public float no_pay_money;

    /**
     * Selection flag that is false on every new instance.
     */
    public boolean isChecked = false;
}
