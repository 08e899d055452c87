// Stand-in for Huawei HMS's com.huawei.hms.aaid.HmsInstanceId (com.huawei.hms:push is not served here and HMS Core
// cannot be reached). getToken makes a push token once for this install (per app id) and keeps it in
// SharedPreferences. It blocks like the real call, so it is called off the main thread.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.security.SecureRandom;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new ApiException(907122030, "getToken must not be called on the main thread");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(907122036, "app id is empty");
        }
        SharedPreferences sp = context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE);
        String key = "token_" + appId;
        String token = sp.getString(key, null);
        if (token == null) {
            byte[] b = new byte[32];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
            token = sb.toString();
            sp.edit().putString(key, token).commit();
        }
        return token;
    }
}
