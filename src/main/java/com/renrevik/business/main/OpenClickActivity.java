/*
 * Opens the app from a tapped push notification. The Umeng click helper is fed the launch and new
 * intents and calls onMessage with the raw message, which handleOpenClick parses on the UI thread.
 * Its "extra" field becomes a map: a linkUrl entry sends the whole extra string to
 * ARouterUtils.linkARouter, and otherwise the main screen opens. The application is initialized
 * first when needed, and the activity then finishes itself.
 */
package com.renrevik.business.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renrevik.business.main.base.utils.ARouterUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenClickActivity extends Activity {
    private static final String KEY_EXTRAS = "extra";  // 自定义参数key
    private static final String TAG = "OpenClickActivity";
    private String url;

    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {
        // Empty bodies are dropped, and parsing is posted to the UI thread before any routing.
        public void onMessage(final UMessage msg) {
            final String body = msg.getRaw().toString();
            Log.d(TAG, "body: " + body);
            if (!TextUtils.isEmpty(body)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleOpenClick(body);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_open_click);
        // The helper delivers onMessage only from the intents it is given here and in onNewIntent.
        mNotificationClick.onCreate(this, getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNotificationClick.onNewIntent(intent);
    }

    private void handleOpenClick(String body) {
        Log.e(TAG, "用户点击打开了通知OpenClickActivity");
        Log.e(TAG, "msg content is " + body);
        if (TextUtils.isEmpty(body)) return;
        try {
            JSONObject jsonObject = new JSONObject(body);
            String content = jsonObject.optString(KEY_EXTRAS);
            // Initialization runs before any routing, because routing needs the initialized
            // application.
            if (!AppApplication.getInstance().isInit()) {
                AppApplication.getInstance().init();

            }
            if (!TextUtils.isEmpty(content)) {

                try {
                    Map<String, String> keyValue = Utils.jsonToMap(content);
                    if (keyValue != null && keyValue.size() > 0) {
                        for (String key : keyValue.keySet()) {
                            if (key.equals("linkUrl")) {
                                url = keyValue.get(key);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When "extra" is empty nothing is routed, but finish still runs. A body that is
                // not valid JSON reaches the outer catch, which logs and does not call finish.
                if (!TextUtils.isEmpty(url)) {
                    ARouterUtils.linkARouter(content);
                } else {
                    ARouter.getInstance().build("/app/qddBusiness/main").navigation();

                }

            }
            finish();
        } catch (JSONException e) {
            Log.e(TAG, "parse notification error");
        }
    }
}
