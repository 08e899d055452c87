/*
 * Watches the chat connection for the activity passed to the constructor. Each disconnect is
 * logged, and only the five error codes tested here log out of chat and show an expired-login
 * toast; any other code and onConnected do nothing more.
 */
package com.renrevik.business.main;

import android.app.Activity;

import com.hjq.toast.ToastUtils;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.util.EMLog;

public class MyConnectionListener implements EMConnectionListener {
    private Activity mContext;

    public MyConnectionListener(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(final int error) {
        EMLog.d("global listener", "onDisconnect" + error);
        if (error == 207) {//账号已被删除
            onUserException("环信-账号被删除");
        } else if (error == 206) {//账户在另外一台设备登录
            onUserException("环信-账户在另外一台设备登录");
        } else if (error == 305) {//IM功能限制
            onUserException("环信-IM功能限制");
        } else if (error == 216) {//用户修改密码
            onUserException("环信-用户修改密码");
        } else if (error == 217) {//用户被其他设备踢掉
            onUserException("环信-用户被其他设备踢掉");
        }
    }

    /**
     * The toast goes through runOnUiThread on the stored activity, so it reaches the UI thread
     * whichever thread calls this method.
     */
    protected void onUserException(String exception) {
        EMLog.e("MainActivity", "onUserException: " + exception);
        //环信退出登录
        EaseUtils.loginOutMI();
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("登录状态已过期");
            }
        });
    }
}
