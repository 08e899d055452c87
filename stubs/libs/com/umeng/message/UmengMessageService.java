// Stand-in for Umeng push's com.umeng.message.UmengMessageService (the served push 6.0.1 does not match the project's
// API). The app's service that the SDK starts with a message intent; each intent is handed to onMessage off the
// main thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    public abstract void onMessage(Context context, Intent intent);
}
