/*
 * Formats a float through a shared "0.00" pattern, e.g. 12f gives "12.00" and 0.5f gives "0.50".
 */
package com.renletec.pos.utils;

import java.text.DecimalFormat;

/**
 * <pre>
 *     @desc  折算成2为小数
 * </pre>
 */

public class IntegerFormatUtils {

    private static final DecimalFormat TWO_POINT_FORMAT = new DecimalFormat("0.00");

    public static String get2PointFormat(float num) {
        return TWO_POINT_FORMAT.format(num);
    }

}
