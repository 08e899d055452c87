// Stand-in for JPush's cn.jpush.android.api.JPushInterface (cn.jiguang.sdk is not served; the push service cannot be
// reached here). init registers this install: it makes a registration id once and keeps it in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import cn.jiguang.api.JCoreInterface;

public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REG_ID = "registration_id";

    public static void init(Context context) {
        JCoreInterface.init(context);
        SharedPreferences sp = prefs(context);
        if (sp.getString(KEY_REG_ID, "").isEmpty()) {
            byte[] b = new byte[9];
            new SecureRandom().nextBytes(b);
            StringBuilder id = new StringBuilder();
            for (byte x : b) {
                id.append(String.format("%02x", x));
            }
            sp.edit().putString(KEY_REG_ID, id.toString()).apply();
        }
    }

    /** The registration id of this install; empty until init has registered it. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
