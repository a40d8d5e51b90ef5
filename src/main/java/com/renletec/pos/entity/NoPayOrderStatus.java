/*
 * status is compared with STATUS_NOT_EXIST (1) or STATUS_EXIST (2); its default of 0 matches
 * neither.
 */
package com.renletec.pos.entity;

public class NoPayOrderStatus {
    public static final int STATUS_NOT_EXIST = 1;
    public static final int STATUS_EXIST = 2;
    public int status;
}
