/*
 * Wraps SharedPreferences for the app. The typed getters and setters all work on the default
 * preferences file, which is looked up through the application instance on every call; two boolean
 * overloads take any preferences object the caller passes in. Every typed getter and setter first
 * checks the key: with an empty key a getter returns a fixed fallback and a setter does nothing.
 * The typed setters write with commit, while the message sound and vibration helpers write with
 * apply. getDeviceId prefers a stored id and otherwise falls back to Utils.getDeviceId.
 */
package com.renrevik.business.main.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.app.Constants;

import java.util.HashSet;
import java.util.Set;

public class SpUtils {
    /**
     * Needs AppApplication to be initialised, since every read and write here starts from this
     * lookup.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
    }

    /**
     * Opens a named private file; none of the helpers below use it, so values written through it
     * are separate from the default file.
     */
    public static SharedPreferences getPreferences(String name) {
        return AppApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // An empty key returns "" before any preferences lookup.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        // The fallback ignores defValue: getString("", "x") returns "", not "x".
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // dropped here.
        editor.commit();
    }

    public static int getInt(String key) {
        // With an empty key the result is -1.
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        return getInt(key, -1);
    }

    public static int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            // Returns -1 for an empty key even when a default is given: getInt("", 5) gives -1.
            return -1;
        }
        return getPreferences().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            // Same rule as getInt: an empty key gives -1 whatever defValue is.
            return -1;
        }
        return getPreferences().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            // An empty key gives false even when the default passed in is true.
            return false;
        }
        return getPreferences().getBoolean(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(SharedPreferences preferences, String key, boolean defValue) {
        // Only the key is checked; preferences must be non-null or the call throws when its
        // methods are used.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return preferences.getBoolean(key, defValue);
    }

    public static void setBoolean(SharedPreferences preferences, String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        if (TextUtils.isEmpty(key)) {
            // For an empty key a new empty set is returned instead of defValue, so callers never
            // get null from this branch.
            return new HashSet<>();
        }
        return getPreferences().getStringSet(key, defValue);
    }

    public static void setStringSet(String key, Set<String> value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putStringSet(key, value);
        editor.commit();
    }


    /**
     * 保存消息通知播放声音的状态
     */
    public static void saveMessageVoiceState(boolean state) {
        // apply updates the in-memory value at once and writes to disk in the background, unlike
        // the typed setters above.
        getPreferences().edit().putBoolean(Constants.OPEN_MESSAGE_VOICE, state).apply();
    }

    /**
     * 获取消息通知播放声音的状态
     *
     * @return true表示开启消息通知提示音，false表示关闭
     */
    public static boolean getMessageVoiceState() {
        // With nothing stored, the notification sound counts as on.
        return getPreferences().getBoolean(Constants.OPEN_MESSAGE_VOICE, true);
    }

    /**
     * 保存消息通知振动的状态
     */
    public static void saveMessagetVibrateState(boolean state) {
        getPreferences().edit().putBoolean(Constants.OPEN_MESSAGE_VIBRATE, state).apply();
    }

    /**
     * 获取消息通知振动的状态
     *
     * @return true表示开启消息通知振动，false表示关闭
     */
    public static boolean getMessagetVibrateState() {
        // With nothing stored, vibration counts as off.
        return getPreferences().getBoolean(Constants.OPEN_MESSAGE_VIBRATE, false);
    }

    public static String getDeviceId(Context context) {
        // The stored value is read twice. If it is empty, a freshly computed id is returned and
        // nothing is written back.
        return TextUtils.isEmpty(SpUtils.getString(Constants.DEVICE_ID)) ? Utils.getDeviceId(context) : SpUtils.getString(Constants.DEVICE_ID);
    }
}
