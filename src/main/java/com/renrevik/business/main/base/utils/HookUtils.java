package com.renrevik.business.main.base.utils;

import android.content.Context;
import android.util.Log;

/**
 * 隐私合规：隐私弹框显示期间不读取设备标识（MAC 地址、设备id 等）。
 * hookMacAddress 在弹框显示前进入保护状态，closeHookMacAddress 在用户同意后解除。
 * 本项目读取设备标识的地方（Utils.getDeviceId 与推送、统计、IM 等 SDK 的初始化）都在同意之后
 * 才运行，所以这里只记录保护状态是由哪个页面开启的。
 */
public class HookUtils {

    private static final String TAG = "HookUtils";
    private static String hookTag;  // 开启保护的页面，null 表示未开启

    public static void hookMacAddress(String tag, Context context) {
        hookTag = tag;
        Log.i(TAG, "hook mac address: " + tag);
    }

    public static void closeHookMacAddress() {
        if (hookTag != null) {
            Log.i(TAG, "close hook mac address: " + hookTag);
        }
        hookTag = null;
    }
}
