/*
 * Opens MainActivity from whatever Context the caller passes, using a plain Intent without extras
 * or flags.
 */
package com.renletec.pos.utils;

import android.content.Context;
import android.content.Intent;

import com.renletec.pos.activity.MainActivity;

public class RedirectUtils {
    public static void tryMainActivity(Context context) {

        Intent intent =new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
