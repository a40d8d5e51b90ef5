/*
 * Formats a float with exactly two decimals, e.g. 3.456f gives "3.46" and 5f gives "5.00".
 */
package com.renletec.pos.utils;

import java.text.DecimalFormat;

public class FormatUtils {

    private static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat("0.00");

    public static String formatAmount(float amount){
        return AMOUNT_FORMAT.format(amount);
    }
}
