/*
 * Checks a string against the 11-digit mobile pattern: "13812345678" passes, "12812345678" and
 * null fail.
 */
package com.renrevik.business.main.base.utils;

import android.text.TextUtils;

/**
 * 号码校验
 */
public class NumberUtils {

    /**
     * 是否为 11 位大陆手机号：1 开头，第二位 3-9
     */
    public static boolean isMobileNum(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("^1[3-9]\\d{9}$");
    }
}
