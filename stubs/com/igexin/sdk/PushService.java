/*
 * Stand-in for the Getui push SDK (com.igexin.sdk): the SDK's receiving end. Started with a pushed
 * message in the extra "payload" (byte[], or a String for starting it by hand, e.g.
 * am startservice -n <package>/<subclass> --es payload '{...}'), it hands the message on to the intent
 * service registered through PushManager.registerPushIntentService, in the same byte[] extra.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.nio.charset.Charset;

public class PushService extends Service {

    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] payload = null;
        if (intent != null) {
            payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
            if (payload == null) {
                String text = intent.getStringExtra(EXTRA_PAYLOAD);
                if (text != null) {
                    payload = text.getBytes(Charset.forName("UTF-8"));
                }
            }
        }
        Class<?> target = PushManager.getInstance().getPushIntentService();
        if (payload != null && target != null) {
            Intent message = new Intent(this, target);
            message.putExtra(EXTRA_PAYLOAD, payload);
            startService(message);
        }
        return START_NOT_STICKY;
    }
}
