package com.renrevik.business.main;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.sign.ui.LoginActivity;

public class EaseUtils {
    private static final String TAG = "EaseUtils";

    /**
     * Logs out of IM (unbinding the push token), then ends the app session as callers without an
     * IM id do: clear the stored user, open login, close every other screen. That part is posted
     * to the main thread, as the IM callback and some callers run on other threads.
     */
    public static void loginOutMI() {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                toLogin();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String error) {
                // The app session ends even if the IM server could not be told.
                Log.e(TAG, "IM logout failed " + code + ": " + error);
                toLogin();
            }
        });
    }

    private static void toLogin() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Utils.outClear();
                ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
            }
        });
    }
}
