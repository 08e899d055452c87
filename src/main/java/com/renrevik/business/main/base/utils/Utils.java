/*
 * Static helpers used across the app. Most members are getter and setter pairs that keep session
 * values (token, user id, merchant code, nickname and so on) in the default preferences through
 * SpUtils, and outClear resets the login set. Device ids come from a fallback chain: getDeviceId,
 * then getUniqueID, then getUUID. Merchant access state is held in static fields that setStatus
 * fills and checkStatus reads to decide between a dialog, a toast or permission to proceed. init
 * must run before getContext or getNickName, because both read the static context.
 */
package com.renrevik.business.main.base.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc  : 工具类的输入口
 * </pre>
 */
public final class Utils {
    /**
     * The four status fields live only in memory; they are lost when the process ends, until
     * setStatus is called again.
     */
    private static boolean mIsJoin;
    private static boolean mIsOperation;
    private static int mStatus;
    /**
     * Starts at 1, so checkStatus treats a joined but non-operable merchant as under review until
     * setStatus says otherwise.
     */
    private static int mMerchantStatus = 1;
    private static Context context;
    /**
     * Holds whatever activity was last passed to setLoginActivity.
     */
    private static Activity loginActivity;

    private Utils() {
        // Throwing here also stops creation through reflection, not just through ordinary
        // construction.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化工具类
     *
     * @param context 上下文
     */
    public static void init(final Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to an activity.
        Utils.context = context.getApplicationContext();
    }

    /**
     * 获取ApplicationContext
     *
     * @return ApplicationContext
     */
    public static Context getContext() {
        if (context != null) return context;
        // Calling getContext before init fails here instead of returning null.
        throw new NullPointerException("should be initialized in application");
    }


    /**
     * 字符判null
     *
     * @param value
     * @return true为空，false非空
     */
    public static boolean isValueNull(String value) {
        // The literal text "null" also counts as empty, which matches how jsonToMap turns a JSON
        // null into the string "null".
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /**
     * 获取错误响应码
     *
     * @return 错误响应码
     */
    public static int getErrorCode(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }
        // -1 means no HTTP response was received, for example on a timeout or with no connection.
        return -1;
    }

    public static String getToken() {
        String token = SpUtils.getString("token");
        // SpUtils.getString already falls back to "", so callers get "" for a missing token rather
        // than null.
        return (TextUtils.isEmpty(token)) ? "" : token;
    }

    public static void setToken(String token) {
        SpUtils.setString("token", token);
    }

    public static String getUserId() {
        String user_id = SpUtils.getString("user_id");
        return (TextUtils.isEmpty(user_id)) ? "" : user_id;
    }

    public static void setUserId(String user_id) {
        SpUtils.setString("user_id", user_id);
    }

    public static String getUserPhone() {
        String user_phone = SpUtils.getString("user_phone");
        return (TextUtils.isEmpty(user_phone)) ? "" : user_phone;
    }

    public static void setUserPhone(String user_phone) {
        SpUtils.setString("user_phone", user_phone);
    }

    public static int getRegisterSource() {
        // With nothing stored, the register source is 1.
        return SpUtils.getInt("register_source", 1);
    }

    public static void setRegisterSource(int source) {
        SpUtils.setInt("register_source", source);
    }

    public static String getMerchantCode() {
        String merchant_code = SpUtils.getString("merchant_code");
        return (TextUtils.isEmpty(merchant_code)) ? "" : merchant_code;
    }

    public static void setFirstCategory(String firstCategory) {
        SpUtils.setString("firstCategory", firstCategory);
    }

    public static String getFirstCategory() {
        String firstCategory = SpUtils.getString("firstCategory");
        return (TextUtils.isEmpty(firstCategory)) ? "" : firstCategory;
    }

    public static void setMerchantCode(String merchant_code) {
        SpUtils.setString("merchant_code", merchant_code);
    }

    public static boolean getHaveMerchant() {
        return SpUtils.getBoolean("have_merchant", false);
    }

    public static void setHaveMerchant(boolean have_merchant) {
        SpUtils.setBoolean("have_merchant", have_merchant);
    }

    public static String getUserCode() {
        String user_code = SpUtils.getString("user_code");
        return (TextUtils.isEmpty(user_code)) ? "" : user_code;
    }

    public static void setUserCode(String user_code) {
        SpUtils.setString("user_code", user_code);
    }

    public static int getAccountType() {
        // With nothing stored, the account type is 1.
        return SpUtils.getInt("account_type", 1);
    }

    public static void setAccountType(int accountType) {
        SpUtils.setInt("account_type", accountType);
    }

    public static boolean getIsAgentOperate() {
        return SpUtils.getBoolean("isAgentOperate", false);
    }

    public static void setIsAgentOperate(boolean isAgentOperate) {
        SpUtils.setBoolean("isAgentOperate", isAgentOperate);
    }


    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public static String getErrorMessage(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            String msg = "";
            // Errors are grouped by the first digit of the status code: 404 gets the client-error
            // text, 503 gets the server-error text, and any other code (say 302) gives an empty
            // string.
            if (("" + code).startsWith("4")) {
                msg = "服务器无法处理您的请求，请稍候重试。";

            } else if (("" + code).startsWith("5")) {
                msg = "服务器遇到错误，无法完成请求，请稍候重试。";
            }
            return msg;
        } else {
            // No network response at all is reported as a connection timeout.
            return "连接超时，请稍候重试！";
        }
    }

    public static String GetVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The versionCode is returned as decimal text.
            return info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    public static String GetVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    public static NetworkResponse getErrorResponse(VolleyError error) {
        if (error != null && error.networkResponse != null) {

            return error.networkResponse;
        } else {
            return null;
        }
    }

    public static boolean isTokenError(JSONObject json) {
        // optInt gives 0 when "code" is missing or not numeric, so such replies never count as a
        // token error.
        return json.optInt("code") == 10086;
    }

    public static boolean isLogin() {
        // Login state depends only on a non-empty stored token; nothing here checks whether the
        // token is still valid.
        return !TextUtils.isEmpty(SpUtils.getString("token"));
    }

    public static String getRegisterId() {
        String registerId = SpUtils.getString("register_id");
        return (TextUtils.isEmpty(registerId)) ? "" : registerId;
    }

    public static void setRegisterId(String registerId) {
        SpUtils.setString("register_id", registerId);
    }

    public static void outClear() {
        // After this, getNickName returns "" instead of the resource default, because the key now
        // exists with an empty value. register_id, the ease IM values, permissions, account type
        // and register source are left as they were.
        Utils.setToken("");
        Utils.setUserId("");
        Utils.setUserCode("");
        Utils.setMerchantCode("");
        Utils.setNickName("");
        Utils.setUserAvatar("");
        Utils.setUserPhone("");
        Utils.setHaveMerchant(false);
    }

    public static String getChannelName(Context ctx) {
        if (ctx == null) {
            // Three outcomes are possible: null for a null context, "" when there is no meta-data,
            // and otherwise the Bundle value, which is null if CHANNEL_NAME is absent.
            return null;
        }
        String channelName = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("CHANNEL_NAME");
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }


    public static String getDeviceId(Context appContext) {
        String deviceId;
        // From Q on, no telephony id is tried at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = getUniqueID(appContext);
        } else {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without READ_PHONE_STATE on M and later, the method returns at once with the
                // generated id, before any TelephonyManager call.
                if (appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return getUniqueID(appContext);
                }
            }

            // getDeviceId is called as the availability test even on O and later, where the value
            // actually returned comes from getImei.
            if (tm.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = tm.getImei();
                } else {
                    deviceId = tm.getDeviceId();
                }
            } else {
                deviceId = getUniqueID(appContext);
            }
        }
        return deviceId;

    }

    /**
     * Builds an id in three steps. If ANDROID_ID is non-empty and differs from one excluded value,
     * a name-based UUID is made from its UTF-8 bytes, so the same ANDROID_ID always gives the same
     * result. Otherwise the Build-derived getUUID value is used, and as a last resort a random
     * UUID.
     */
    private static String getUniqueID(Context appContext) {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String uuid = null;
        if (!TextUtils.isEmpty(androidId)) {
            if (!"9774d56d682e549c".equals(androidId)) {
                try {
                    // nameUUIDFromBytes produces a version-3 UUID from an MD5 hash of the bytes,
                    // so the raw ANDROID_ID is not exposed in the result.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }
        if (TextUtils.isEmpty(uuid)) {
            String serial = getUUID();
            if (!TextUtils.isEmpty(serial)) {
                uuid = serial;
            }
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    private static String getUUID() {

        // Appends one digit per Build field (13 fields) after "35": each digit is the field's
        // length mod 10, so a BOARD of 12 characters adds "2". A null CPU_ABI counts as length 0.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

                (Build.CPU_ABI != null ? Build.CPU_ABI.length() : 0) % 10 + (Build.DEVICE.length() % 10) +

                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +

                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +

                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +

                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +

                (Build.USER.length() % 10);

        String deviceId = "unknown";
        String serial = null;
        // Up to P, the serial's hash fills the low half of the UUID. If getSerial throws (for
        // example without permission) or the serial is null, the exception is swallowed and the
        // code below uses "serial" instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            deviceId = "serial";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serial = Build.getSerial();
                } else {
                    serial = Build.SERIAL;
                }

                // Each int hash is widened to a long for the two UUID halves, so the high bits of
                // each half are just the sign extension.
                return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
            } catch (Exception e) {

            }
        }
        // After P, the low half always comes from "unknown", so the id depends only on the Build
        // digits above.
        return new UUID(m_szDevIDShort.hashCode(), deviceId.hashCode()).toString();
    }

    public static String getEaseIMId() {
        String string = SpUtils.getString("ease_IM_id");
        return (TextUtils.isEmpty(string)) ? "" : string;
    }

    public static void setEaseIMId(String easeIMId) {
        // The id is stored trimmed and lower-cased, so " Abc " becomes "abc".
        SpUtils.setString("ease_IM_id", easeIMId.trim().toLowerCase());
    }

    public static String getEaseIMPwd() {
        String string = SpUtils.getString("ease_IM_pwd");
        return (TextUtils.isEmpty(string)) ? "" : string;
    }

    public static void setEaseIMPwd(String easeIMPwd) {
        SpUtils.setString("ease_IM_pwd", easeIMPwd);
    }

    public static String getPermissions() {
        String string = SpUtils.getString("permissions");
        return (TextUtils.isEmpty(string)) ? "" : string;
    }

    public static void setPermissions(String premissions) {
        SpUtils.setString("permissions", premissions);
    }

    public static String getNickName() {
        // With no stored nickname, the default comes from a string resource read through the
        // static context, so init must have run.
        String nickname = SpUtils.getString("nick_name", context.getString(R.string.common_nickname));
        return (TextUtils.isEmpty(nickname)) ? "" : nickname;
    }

    public static void setNickName(String nickname) {
        SpUtils.setString("nick_name", nickname);
    }

    public static String getUserAvatar() {
        String user_avatar = SpUtils.getString("user_avatar");
        return (TextUtils.isEmpty(user_avatar)) ? "" : user_avatar;
    }

    public static void setUserAvatar(String avatar) {
        SpUtils.setString("user_avatar", avatar);
    }

    public static Map<String, String> jsonToMap(String str) throws JSONException {
        if (TextUtils.isEmpty(str)) {
            // An empty input gives null rather than an empty map; malformed JSON throws
            // JSONException.
            return null;
        }
        JSONObject jsonObject = new JSONObject(str);
        return jsonToMap(jsonObject);
    }

    /**
     * JSONObject 转换成Map
     *
     * @param object
     * @return
     * @throws JSONException
     */
    public static Map<String, String> jsonToMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        // The JSONObject.NULL sentinel maps to an empty map.
        return object != JSONObject.NULL ? toMap(object) : map;
    }

    /**
     * Flattens one level into strings: nested arrays and objects are converted first, then
     * stringified. For {"a":[1,{"b":2}]} the map holds a = "[1, {b=2}]", and a JSON null becomes
     * "null".
     */
    private static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, String.valueOf(value));
        }
        return map;
    }

    /**
     * Each element is converted like a map value, so the list holds strings, and a nested object
     * renders as "{k=v}".
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(String.valueOf(value));
        }
        return list;
    }

    private static long lastClickTime;
    /**
     * Non-final, so the 1000 ms window can be changed at runtime.
     */
    private static long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * 防止用户重复点击
     */
    public synchronized static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        // Rejected taps do not move lastClickTime: with taps at 0, 500 and 1100 ms, only the first
        // and third are accepted.
        if ((currentClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * 根据pid获取应用名
     *
     * @param context 上下文
     * @param pid     进程号
     * @return 应用名
     */
    @SuppressWarnings("ConstantConditions")
    public static String getAppName(Context context, int pid) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //noinspection ConstantConditions
        List<ActivityManager.RunningAppProcessInfo> runningAppList =
                activityManager.getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        // The label lookup result is thrown away; it acts as a check that the process name
        // resolves to an installed package. Names that do not resolve throw, the exception is
        // ignored, and the loop moves on, ending with null if nothing matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
            try {
                if (processInfo.pid == pid) {
                    pm.getApplicationLabel(
                            pm.getApplicationInfo(
                                    processInfo.processName, PackageManager.GET_META_DATA
                            )
                    );
                    return processInfo.processName;
                }
            } catch (Exception ignore) {}
        }
        return null;
    }

    public static void setLoginActivity(Activity loginActivity) {
        Utils.loginActivity = loginActivity;
    }


    /**
     * 检测是否安装目标应用
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return true:已安装，false:未安装
     */
    public static boolean checkApplication(Context context, String pkgName) {
        // Null or empty names are answered without asking PackageManager.
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also see packages that were removed but
            // kept their data, so those also count as installed here.
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Activity是否被销毁
     *
     * @param activity
     * @return
     */
    public static boolean isDestroy(Activity activity) {
        // isDestroyed is only consulted on API 17 and later; before that, a null or finishing
        // activity is the only sign.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * 保存可用状态
     *
     * @param mIsJoin             是否加入
     * @param mIsOperation        是否可操作
     * @param mStatus             状态 0：未操作，1：审核中
     * @param mMerchantStatus     商户状态，4：冻结
     */
    public static void setStatus(boolean mIsJoin, boolean mIsOperation, int mStatus, int mMerchantStatus) {
        // All four values are replaced together; the parameters shadow the static fields, hence
        // the class-qualified assignments.
        Utils.mIsJoin = mIsJoin;
        Utils.mIsOperation = mIsOperation;
        Utils.mStatus = mStatus;
        Utils.mMerchantStatus = mMerchantStatus;
    }

    /**
     * 是否已入驻
     *
     * @return
     */
    public static boolean getIsJoin() {
        return mIsJoin;
    }

    /**
     * 检测可操作状态
     */
    public static boolean checkStatus(Context context) {
        // Returns true only when the merchant has joined and may operate. Not joined: status 0 or
        // 3 opens a dialog whose agree button routes to the join screen, 1 shows an under-review
        // toast, and any other status shows nothing. Joined but not operable: merchant status 0, 1
        // or 3 shows a not-approved toast, 4 shows a frozen toast, and others show nothing. For
        // example, joined, not operable and merchant status 4 shows the frozen toast and returns
        // false.
        boolean status = false;
        if (!mIsJoin) {
            switch (mStatus) {
                case 0:
                case 3:
                    final CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, context.getString(R.string.join_tip), context.getString(R.string.go_to_join),
                            context.getString(R.string.cancel));
                    dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                        @Override
                        public void onClick() {
                            //去入驻
                            ARouter.getInstance().build("/app/qddBusiness/settledType").navigation();
                        }
                    });
                    dialog.show();
                    break;
                case 1:
                    ToastUtils.show("您的资料正在审核中，请耐心等待");
                    break;
            }
        } else {
            if (!mIsOperation) {
                switch (mMerchantStatus) {
                    case 0:
                    case 1:
                    case 3:
                        ToastUtils.show("店铺未审核通过，请先去pc端编辑店铺信息！");
                        break;
                    case 4:
                        ToastUtils.show("店铺已被冻结，请联系所属招商！");
                        break;
                }
            } else {
                status = true;
            }
        }


        return status;
    }

    /**
     * 获取地址
     *
     * @param str
     * @return
     */
    public static String splitStrUrl(String str) {
        // "a/b?x=1" gives "a/b". A lone "?" splits into an empty array, so the input is returned
        // unchanged, and "?x" gives "".
        String[] mUrl = str.split("\\?");
        return mUrl.length > 0 ? mUrl[0] : str;
    }

    /**
     * 判断当前界面是否存在
     *
     * @param context
     * @param cls
     * @return
     */
    public static boolean isLaunchedActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // This only tells whether the class resolves as a declared activity; it does not mean an
        // instance has been started.
        if (intent.resolveActivity(context.getPackageManager()) == null) { //说明系统中不存在这个activity
            return false;
        }
        return true;
    }

    /**
     * 判断指定的Activity是否正在活动
     *
     * @param cls     指定Activity的完整类名
     * @param context 上下文
     * @return 指定类正在活动时返回true，否则返回false
     */
    public static boolean isClsRunning(String cls, Context context) {
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Compares only the top activity of at most 6 tasks, and only for package
        // com.renrevik.business. cls must be the fully qualified class name.
        List<ActivityManager.RunningTaskInfo> taskInfos =
                mActivityManager.getRunningTasks(6);
        boolean result;

        // Null entries are skipped, and the first task whose top activity matches ends the search
        // with true.
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo == null) {
                continue;
            }
            result = TextUtils.equals(taskInfo.topActivity.getPackageName(), "com.renrevik.business")
                    && TextUtils.equals(taskInfo.topActivity.getClassName(), cls);
            if (result) {
                return true;
            }
        }
        return false;
    }

}
