package com.renrevik.business.main.hx;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

/**
 * Asks HMS for this device's push token and hands it to the IM server, as HMSPushService does
 * when HMS sends a new token.
 */
public class HMSPushHelper {
    private static final String TAG = "HWHMSPush";
    private static final String HMS_APP_ID = "YOUR_HMS_APP_ID";
    private static HMSPushHelper instance;

    private HMSPushHelper() {
    }

    public static HMSPushHelper getInstance() {
        if (instance == null) {
            instance = new HMSPushHelper();
        }
        return instance;
    }

    /**
     * getToken blocks, so it runs on its own thread.
     */
    public void getHMSToken(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(activity).getToken(HMS_APP_ID, "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        EMLog.d(TAG, "get huawei hms push token:" + token);
                        EMClient.getInstance().sendHMSPushTokenToServer(token);
                    } else {
                        EMLog.e(TAG, "get huawei hms push token is empty");
                    }
                } catch (Exception e) {
                    EMLog.e(TAG, "get huawei hms push token failed: " + e);
                }
            }
        }.start();
    }
}
