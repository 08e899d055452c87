/*
 * Shared string constants: SharedPreferences keys read and written through SpUtils, plus a contact
 * phone number, a package name and fixed web page addresses. IS_FIRST is read by
 * AppApplication.init with a default of true, so the SDKs start only after false has been stored
 * under it.
 */
package com.renrevik.business.main.base.app;

public class Constants {
    public static final String PHONE = "000-0000-0000";// 电话号码
    public static final String QDD_PACKAGE_NAME = "com.renrevik.component"; // 包名

    public static String OPEN_MESSAGE_VOICE = "open_message_voice";
    public static String OPEN_MESSAGE_VIBRATE = "open_message_vibrate";

    // 是否是第一次打开本应用
    public static final String IS_FIRST = "is_first";

    public static final String TOKEN = "token";
    public static final String PERMISSIONS = "permissions";
    public static final String REG_TIME = "reg_time";
    public static final String MERCHANT_CODE = "merchant_code";
    public static final String NICK_NAME = "nick_name";
    public static final String USER_ID = "user_id";
    public static final String USER_PHONE = "user_phone";
    public static final String EASE_IM_ID = "ease_IM_id";
    public static final String EASE_IM_PWD = "ease_IM_pwd";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String REGISTER_SOURCE = "register_source";
    public static final String USER_AVATAR = "user_avatar";
    public static final String HAVE_MERCHANT = "have_merchant";
    public static final String TRACE_ID = "traceId";

    public static final String USER_CODE = "user_code";
    public static final String DEVICE_ID = "device_id";


    /**
     * UpdateManager stores false here when the user ticks the do-not-show option, together with
     * the offered version code under SHOW_UPDATE_VERSION. versionHandler then hides an optional
     * update only while the offered code equals that stored code.
     */
    public static final String SHOW_UPDATE = "show_update";//show_update false-不显示 看当前版本是哪个，high另外已经存储  true- 不读具体版本，直接显示

    public static final String SHOW_UPDATE_VERSION = "show_update_version"; //显示的更新弹出框的版本号

    /**
     * Written by versionHandler for every non-null check result, whether or not that result is
     * newer than the installed build.
     */
    public static final String LATEST_VERSION_CODE = "latest_version_code"; //当前最新版本的versionCode

    public static final String REGISTER_ID = "register_id"; //极光推送注册id

    // 腾讯应用宝分享连接
    public static final String TENCENT_LINKURL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.renrevik.component&ckey=YOUR_CKEY";

    public static final String LAW_URL = "https://docs.example/appfile/about/agreement";

    public static final String PRIVACY_POLICY_URL = "https://docs.example/appfile/about/privacy-policy";

    public static final String MERCHANT_LINK = "https://docs.example/appfile/about/merchant-level";

    public static final String CANCEL_ACCOUNT_URL = "https://docs.example/appfile/about/logout-agreement";

}
