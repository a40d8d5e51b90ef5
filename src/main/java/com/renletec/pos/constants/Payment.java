/*
 * Integer payment codes: SCAN is 1, CASH is 2 and UNION is 3.
 */
package com.renletec.pos.constants;

public class Payment {
    public static final int SCAN = 1;
    public static final int CASH = 2;
    public static final int UNION = 3;
}
