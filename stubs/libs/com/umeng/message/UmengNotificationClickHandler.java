// Stand-in for Umeng push's com.umeng.message.UmengNotificationClickHandler (the served push 6.0.1 does not match the
// project's API). What a notification click does by default: open the message's activity or launch the app, with
// the message's extra as intent extras.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import java.util.Map;

public class UmengNotificationClickHandler {

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            start(context, intent, msg);
        }
    }

    public void openActivity(Context context, UMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.activity)) {
            launchApp(context, msg);
            return;
        }
        start(context, new Intent().setClassName(context, msg.activity), msg);
    }

    /** The user swiped the notification away: nothing to open. */
    public void dismissNotification(Context context, UMessage msg) {
    }

    private static void start(Context context, Intent intent, UMessage msg) {
        if (msg != null && msg.extra != null) {
            for (Map.Entry<String, String> e : msg.extra.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
