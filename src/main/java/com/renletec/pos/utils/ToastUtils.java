/*
 * Shows short toasts through the application context from IMApplication, so callers need no
 * Activity. The int overloads resolve a string resource id first, and the center variants place
 * the toast mid-screen with zero offset.
 */
package com.renletec.pos.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.renletec.pos.app.IMApplication;

/**
 * <pre>
 *     @desc  吐司工具
 * </pre>
 */

public class ToastUtils {

    public static void showShort(String msg) {
        Toast.makeText(IMApplication.getAPPContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int res) {
        // getText keeps any styling stored in the string resource.
        Toast.makeText(IMApplication.getAPPContext(), IMApplication.getAPPContext().getResources().getText(res), Toast.LENGTH_SHORT).show();
    }

    public static void showCenterShort(String msg) {
        Toast toast = Toast.makeText(IMApplication.getAPPContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterShort(int res) {
        Toast toast = Toast.makeText(IMApplication.getAPPContext(), IMApplication.getAPPContext().getResources().getText(res), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
