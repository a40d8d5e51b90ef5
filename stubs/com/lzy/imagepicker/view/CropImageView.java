/*
 * Stand-in for the ImagePicker library (com.lzy.imagepicker): only the crop frame style the
 * settings name; there is no crop view.
 */
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
