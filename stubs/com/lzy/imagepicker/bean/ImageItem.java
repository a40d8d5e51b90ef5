/*
 * Stand-in for the ImagePicker library (com.lzy.imagepicker): one picked image, returned in the
 * "extra_result_items" list.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** Absolute path of the image file. */
    public String path;
}
