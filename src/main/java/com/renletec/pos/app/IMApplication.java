/*
 * Runs at application start: it stores the app context for static access, then sets up the image
 * picker, OkHttpUtils and the default Realm, then asks for storage and phone-state permissions.
 * The push service starts only in the grant callback. The push intent service is registered
 * whatever the permission outcome is.
 */
package com.renletec.pos.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.renletec.pos.push.DemoPushService;
import com.renletec.pos.push.PushIntentService;
import com.renletec.pos.wrapper.PickerImageLoader;
import com.igexin.sdk.PushManager;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okhttputils.OkHttpUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

public class IMApplication extends Application {

    ImagePicker mImagePicker;

    /**
     * Returns null until onCreate has run, because mContext is set there.
     */
    public static Context getAPPContext() {
        return mContext;
    }

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that getAPPContext returns this instance to any caller from
        // this point on.
        mContext = this;

        initPicker();

        OkHttpUtils.init(this);
        initRealm();

        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
                    }

                    // On denial nothing runs, so push is not initialized during this launch.
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                    }
                }).start();

        PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
    }

    /**
     * Configures single-image mode with the camera and a rectangular crop; the focus box and the
     * output are both 1000 by 1000 pixels.
     */
    public void initPicker(){
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());
        mImagePicker.setShowCamera(true);
        mImagePicker.setMultiMode(false);
        mImagePicker.setCrop(true);
        mImagePicker.setSaveRectangle(true);
        mImagePicker.setSelectLimit(1);
        mImagePicker.setStyle(CropImageView.Style.RECTANGLE);
        mImagePicker.setFocusWidth(1000);
        mImagePicker.setFocusHeight(1000);
        mImagePicker.setOutPutX(1000);
        mImagePicker.setOutPutY(1000);
    }

    private void initRealm() {
        Realm.init(this);
        // deleteRealmIfMigrationNeeded throws away the pos.realm data instead of migrating it when
        // the schema changes.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("pos.realm")
                .deleteRealmIfMigrationNeeded()
                .build();

        // Later Realm.getDefaultInstance calls use this file and name.
        Realm.setDefaultConfiguration(config);
    }
}
