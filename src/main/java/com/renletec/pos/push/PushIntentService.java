/*
 * Turns each pushed message into an event: the payload is read as UTF-8 JSON, parsed by Gson into
 * a PushReceiveDataEntity and posted on EventBus under PUSH_RECEIVE_DATA. Missing or empty
 * payloads are dropped, and so are parses that yield null.
 */
package com.renletec.pos.push;

import android.content.Context;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.entity.PushReceiveDataEntity;

import org.simple.eventbus.EventBus;

import java.nio.charset.Charset;

/**
 * Receives pushed messages and posts each one as a PushReceiveDataEntity on PUSH_RECEIVE_DATA.
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg != null ? msg.getPayload() : null;
        if (payload == null || payload.length == 0) {
            return;
        }
        PushReceiveDataEntity entity = new Gson().fromJson(new String(payload, Charset.forName("UTF-8")),
                PushReceiveDataEntity.class);
        // Gson gives null when the text holds no JSON value.
        if (entity == null) {
            return;
        }
        EventBus.getDefault().post(entity, EventTags.PUSH_RECEIVE_DATA);
    }
}
