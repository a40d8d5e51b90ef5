/*
 * Connects the image picker library to the shared Glide wrapper. Only the path is forwarded, so
 * the activity, width and height are ignored, and Glide sizes the image to the ImageView.
 */
package com.renletec.pos.wrapper;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

/*
 * <p>Description: imagepicker 开源库，图片选择封装</p>
 *
 */

public class PickerImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageLoaderWrapper imageLoaderWrapper = ImageLoaderWrapper.getInstance();
        imageLoaderWrapper.displayImage(path, imageView);
    }

    @Override
    public void clearMemoryCache() {

    }

}
