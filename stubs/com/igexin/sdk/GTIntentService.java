/*
 * Stand-in for the Getui push SDK (com.igexin.sdk): base of the app's service that receives pushed
 * messages. Each start carrying the byte[] extra "payload" becomes one onReceiveMessageData call on
 * the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand already runs on the main thread.
        byte[] payload = intent != null ? intent.getByteArrayExtra(PushService.EXTRA_PAYLOAD) : null;
        if (payload != null) {
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
