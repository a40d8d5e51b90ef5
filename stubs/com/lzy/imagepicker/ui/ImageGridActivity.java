/*
 * Stand-in for the ImagePicker library (com.lzy.imagepicker): started with the boolean extra "TAKE"
 * it takes one photo with the camera app (MediaStore.ACTION_IMAGE_CAPTURE) into a file under
 * getFilesDir()/photos, shared through the app's FileProvider ("<package>.fileprovider"). On success
 * it returns result code 1004 with "extra_result_items" = ArrayList<ImageItem> holding that file;
 * otherwise RESULT_CANCELED. There is no gallery.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int REQUEST_CODE_TAKE = 1001;

    private static final String STATE_PHOTO_PATH = "photo_path";

    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera app was in front: wait for its result.
            mPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            return;
        }
        // Without "TAKE", the library shows its image grid from the device gallery, but this stub
        // returns RESULT_CANCELED at once.
        if (!getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        takePicture();
    }

    private void takePicture() {
        File dir = new File(getFilesDir(), "photos");
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        mPhotoPath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_TAKE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, mPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE) {
            return;
        }
        File file = mPhotoPath != null ? new File(mPhotoPath) : null;
        // This stub never crops the photo, whatever ImagePicker.setCrop holds, while the library
        // sends it through its crop screen first when crop is on.
        if (resultCode == RESULT_OK && file != null && file.exists() && file.length() > 0) {
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            ArrayList<ImageItem> items = new ArrayList<>();
            items.add(item);
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_ITEMS, items);
            setResult(RESULT_CODE_ITEMS, result);
        } else {
            if (file != null) {
                file.delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
