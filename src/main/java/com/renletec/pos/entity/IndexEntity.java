/*
 * Six integer counters and status values, all of which default to zero.
 */
package com.renletec.pos.entity;

public class IndexEntity {
    public int work_status;
    public int pay;
    public int no_pay;
    public int car_total;
    public int car_free;
    public int car_in;
}
