// Stand-in for Umeng push's com.umeng.message.UmengNotifyClick (absent from the only served push, 6.0.1). For the
// activity a vendor channel opens on a notification click: reads the message JSON the click carries in the intent's
// "body" extra, records the click with UTrack and hands the message to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UmengNotifyClick {

    public static final String EXTRA_BODY = "body";

    public UmengNotifyClick() {
    }

    public abstract void onMessage(UMessage msg);

    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra(EXTRA_BODY);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        UMessage msg;
        try {
            msg = new UMessage(new JSONObject(body));
        } catch (JSONException e) {
            Log.e("UmengNotifyClick", "message body is not JSON", e);
            return;
        }
        UTrack.getInstance().trackMsgClick(msg);
        onMessage(msg);
    }
}
