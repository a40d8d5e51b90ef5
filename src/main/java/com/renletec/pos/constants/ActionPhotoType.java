/*
 * Four distinct string codes, "1" to "4", for photo action types.
 */
package com.renletec.pos.constants;

public class ActionPhotoType {

    public static final String IN_PARKING = "1";
    public static final String OUT_PARKING = "2";
    public static final String SEARCH = "3";
    public static final String INDEX = "4";

}
