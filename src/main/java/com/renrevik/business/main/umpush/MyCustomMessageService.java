package com.renrevik.business.main.umpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * PushHelper sets this as the push intent service, so push messages arrive here. The message in
 * the "body" extra goes on to the message handler PushHelper set: a notification message is shown,
 * a custom one is handed to its custom branch.
 */
public class MyCustomMessageService extends UmengMessageService {
    private static final String TAG = "MyCustomMessageService";

    @Override
    public void onMessage(Context context, Intent intent) {
        String body = intent.getStringExtra("body");
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            UMessage uMessage = new UMessage(new JSONObject(body));
            UmengMessageHandler handler = PushAgent.getInstance(context).getMessageHandler();
            if ("custom".equals(uMessage.display_type)) {
                handler.dealWithCustomMessage(context, uMessage);
            } else {
                handler.dealWithNotificationMessage(context, uMessage);
            }
        } catch (Exception e) {
            Log.e(TAG, "push message not handled: " + body, e);
        }
    }
}
