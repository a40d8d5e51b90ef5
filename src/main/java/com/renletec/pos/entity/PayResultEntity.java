/*
 * Payment result: a float fee, with order_ids held as one string.
 */
package com.renletec.pos.entity;

public class PayResultEntity {

    public float fee;
    public String order_ids;
}
