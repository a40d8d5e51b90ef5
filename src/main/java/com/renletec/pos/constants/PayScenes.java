/*
 * Integer codes for pay scenes: ON_PARKING is 1 and UN_PAY is 2.
 */
package com.renletec.pos.constants;

public class PayScenes {
    public static final int ON_PARKING = 1;

    public static final int UN_PAY = 2;
}
