/*
 * Stand-in for the Getui push SDK (com.igexin.sdk): keeps the push service class, the intent service
 * class that receives messages and the bound alias. There is no push server connection; a message
 * reaches the app through PushService (see there).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    private Context mContext;
    private Class<?> mPushService;
    private Class<?> mIntentService;
    private String mAlias;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context, Class<?> pushService) {
        mContext = context.getApplicationContext();
        mPushService = pushService;
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        mIntentService = intentService;
    }

    /** The intent service class registered through registerPushIntentService, or null. */
    public Class<?> getPushIntentService() {
        return mIntentService;
    }

    public boolean bindAlias(Context context, String alias) {
        mAlias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        mAlias = null;
        return true;
    }
}
