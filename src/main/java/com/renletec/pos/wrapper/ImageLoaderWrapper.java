/*
 * Keeps one shared instance and hands image loading to Glide.
 */
package com.renletec.pos.wrapper;

import android.widget.ImageView;

import com.renletec.pos.app.IMApplication;
import com.bumptech.glide.Glide;

public class ImageLoaderWrapper {

    private ImageLoaderWrapper() {

    }

    /**
     * The JVM creates _this once, when getInstance first touches this holder class, so no locking
     * is needed.
     */
    private static class ImageLoaderWrapperCreator {
        public static ImageLoaderWrapper _this = new ImageLoaderWrapper();
    }

    public static ImageLoaderWrapper getInstance() {
        return ImageLoaderWrapperCreator._this;
    }


    public void displayImage(Object url, ImageView imageView) {
        // Bound to the application context, so loads are not tied to an Activity's lifecycle; url
        // accepts anything Glide's load takes, such as a path string.
        Glide.with(IMApplication.getAPPContext()).load(url).into(imageView);
    }
}
