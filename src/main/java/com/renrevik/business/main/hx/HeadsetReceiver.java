/*
 * Logs and toasts the headset state whenever a headset-plug broadcast arrives. A nonzero state
 * extra means plugged in, and a nonzero microphone extra means the headset has a microphone.
 */
package com.renrevik.business.main.hx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hjq.toast.ToastUtils;
import com.hyphenate.util.EMLog;

/**
 * 耳机插拔广播
 */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra falls back to 0, which reads as unplugged or as no microphone.
        int state = intent.getIntExtra("state", 0);
        String headsetName = intent.getStringExtra("name");
        boolean hasMicrophone = intent.getIntExtra("microphone", 0) != 0;
        String msg = String.format("耳机插入: %b, 有麦克风: %b", state != 0, hasMicrophone);
        EMLog.d("HeadsetReceiver", msg);
        ToastUtils.show(msg);
    }
}
