// Stand-in for Umeng push's com.umeng.message.PushAgent (the only served push, 6.0.1, lacks register(UPushRegisterCallback)
// and its service cannot be reached). Keeps the app's push settings and handlers, and registers this install: a
// device token made once and kept in SharedPreferences, handed to the callback on a background thread as the SDK does.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.umeng.message.api.UPushRegisterCallback;

import java.security.SecureRandom;

public class PushAgent {

    private static final String PREFS = "upush_stand_in";
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent instance;
    // The served umeng common (UMConfigure.init) looks for this declared field to tell a push SDK of
    // 6.2.0 or later; without it, it toasts that the push SDK is too old.
    private static boolean isZyb;

    private final Context context;
    private volatile boolean appStarted;
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private Class<?> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Marks the app as started, for the start statistics the SDK reports. */
    public void onAppStart() {
        appStarted = true;
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    /** The package the SDK looks its resources up in, when it differs from the application id. */
    public void setResourcePackageName(String name) {
        resourcePackageName = name;
    }

    /** How many notifications stay shown at once; 0 for no limit. */
    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    /** The app's UmengMessageService subclass that messages are delivered to. */
    public <T extends UmengMessageService> void setPushIntentServiceClass(Class<T> cls) {
        pushIntentServiceClass = cls;
    }

    public Class<?> getPushIntentServiceClass() {
        return pushIntentServiceClass;
    }

    /** The name of the notification channel the SDK creates; the app's label. */
    public String getNotificationChannelName() {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    public void register(final UPushRegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token;
                try {
                    token = deviceToken();
                } catch (RuntimeException e) {
                    if (callback != null) {
                        callback.onFailure("-1", String.valueOf(e.getMessage()));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        }, "upush-register").start();
    }

    /** The device token of this install, or null before register has made it. */
    public String getRegistrationId() {
        return prefs().getString(KEY_TOKEN, null);
    }

    private synchronized String deviceToken() {
        SharedPreferences sp = prefs();
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] b = new byte[33];
            new SecureRandom().nextBytes(b);
            token = Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);
            sp.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
