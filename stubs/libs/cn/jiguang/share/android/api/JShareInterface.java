// Stand-in for JShare's cn.jiguang.share.android.api.JShareInterface (cn.jiguang.sdk is not served; its servers cannot
// be reached). Shares to WeChat the way the client side does: without the WeChat app (com.tencent.mm) it reports
// error 40009 (client not installed); with it, it hands the title, text and link to WeChat as an ACTION_SEND intent.
package cn.jiguang.share.android.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

public class JShareInterface {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Error code for "the platform's client is not installed". */
    public static final int ERROR_CLIENT_NOT_INSTALLED = 40009;

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        Platform platform;
        if (Wechat.Name.equals(platformName)) {
            platform = new Wechat();
        } else if (WechatMoments.Name.equals(platformName)) {
            platform = new WechatMoments();
        } else {
            throw new IllegalArgumentException("Unsupported platform: " + platformName);
        }
        Context context = JCoreInterface.getAppContext();
        if (context == null) {
            if (listener != null) {
                listener.onError(platform, Platform.ACTION_SHARE, -1, new IllegalStateException("JShare is not initialized"));
            }
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, Platform.ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED, new Exception("WeChat client is not installed"));
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(params.getText())) {
            body.append(params.getText());
        }
        if (!TextUtils.isEmpty(params.getUrl())) {
            body.append(body.length() > 0 ? "\n" : "").append(params.getUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setPackage(WECHAT_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                .putExtra(Intent.EXTRA_TEXT, body.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(send);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, Platform.ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
