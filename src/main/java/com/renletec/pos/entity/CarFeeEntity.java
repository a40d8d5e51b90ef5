/*
 * Holds a single fee value as a float, which defaults to zero.
 */
package com.renletec.pos.entity;

public class CarFeeEntity {
    public float fee;
}
