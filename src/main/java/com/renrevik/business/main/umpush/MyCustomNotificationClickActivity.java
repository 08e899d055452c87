/*
 * Runs when the user taps a push notification whose open action is this Activity: it reads the raw
 * message JSON from the intent, reports the click to the push SDK, then decides where to send the
 * user. If this is the first launch or MainActivity is not running, SplashActivity is started with
 * the message's "extra" field as "data"; otherwise ARouter opens either the link carried in that
 * extra or the main route. onCreate parses and tracks, handleOpenClick re-reads the same intent
 * extra and routes, and the Activity finishes itself without showing any UI.
 */
package com.renrevik.business.main.umpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.SplashActivity;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.utils.ARouterUtils;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义通知打开动作为Activity的Activity
 */
public class MyCustomNotificationClickActivity extends Activity {

    private static final String TAG = "ClickActivity";

    /**
     * Intent extra key holding the whole message as a JSON string; both onCreate and
     * handleOpenClick read it.
     */
    public static final String EXTRA_BODY = "body";
    // UMessage 中包含Extra的字段名
    private final static String KEY_EXTRAS = "extra";

    /**
     * Filled only when the extra JSON has a "linkUrl" key; decides between link routing and the
     * main route.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String message = intent.getStringExtra(EXTRA_BODY);
            // A missing intent or body skips tracking and routing, and the Activity just finishes.
            if (message != null) {
                try {
                    // An unparsable body throws here, so neither the click report nor the routing
                    // happens.
                    UMessage msg = new UMessage(new JSONObject(message));
                    UTrack.getInstance().trackMsgClick(msg);
                    handleOpenClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached on every path, including parse failures, so this Activity never stays on screen.
        finish();
    }

    /**
     * 处理通知打开动作
     */
    private void handleOpenClick() {
        Log.e(TAG, "用户点击打开了通知MyCustomNotificationClickActivity");

        String msgContent = null;
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra(EXTRA_BODY))) {
            msgContent = this.getIntent().getStringExtra(EXTRA_BODY);
        }
        Log.e(TAG, "msg content is " + msgContent);
        // An empty body stops here before any screen is started.
        if (TextUtils.isEmpty(msgContent)) return;
        try {
            JSONObject jsonObject = new JSONObject(msgContent);
            // optString gives an empty string when "extra" is absent, which sends a running app to
            // the main route below.
            String extra = jsonObject.optString(KEY_EXTRAS);

            // The application singleton is initialized before any screen is started from this
            // entry point.
            if (!AppApplication.getInstance().isInit()) {
                AppApplication.getInstance().init();
            }
            Intent intent = new Intent(this, SplashActivity.class);
            // IS_FIRST defaults to true when unset, so a first launch always goes through the
            // splash screen with the payload.
            if (SpUtils.getBoolean(Constants.IS_FIRST, true)) {
                intent.putExtra("data", extra);
                this.startActivity(intent);
            } else {
                // A non-running MainActivity also goes through the splash screen, which receives
                // the same "data" extra.
                if (!Utils.isLaunchedActivity(this, MainActivity.class)) {
                    intent.putExtra("data", extra);
                    this.startActivity(intent);
                } else {
                    if (TextUtils.isEmpty(extra)) {
                        ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                    } else {
                        try {
                            // For extra {"linkUrl":"x"} the map holds linkUrl, url becomes "x",
                            // and linkARouter receives the whole extra JSON rather than just the
                            // URL.
                            Map<String, String> map = Utils.jsonToMap(extra);
                            if (map != null && map.size() > 0) {
                                Set<String> keys = map.keySet();
                                for (String key : keys) {
                                    String value = map.get(key);
                                    if (key.equals("linkUrl")) {
                                        url = value;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(url)) {
                            ARouterUtils.linkARouter(extra);
                        } else {
                            ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                        }
                    }
                }
            }
            finish();
        } catch (JSONException e) {
            // The failure is only logged; the finish call in onCreate still closes the Activity.
            Log.e(TAG, "parse notification error");
        }
    }
}
