package com.renletec.pos.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /**
     * The versionName from the manifest, or "" when the package can't be found.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
