/*
 * Returns device brand, model and OS release straight from android.os.Build fields, which stay
 * fixed for the life of the process.
 */
package com.renrevik.business.main.base.utils;

import android.os.Build;

/**
 * 系统信息，用于请求头 DeviceType/DeviceModel/OsVersion
 */
public class SystemUtil {

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号，如 "14"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
