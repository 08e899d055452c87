/*
 * Opens an in-app page from a push message's extra JSON. The linkUrl key picks the ARouter route,
 * every other key is passed along as a string argument, and malformed JSON or a missing route
 * simply ends without navigating.
 */
package com.renrevik.business.main.base.utils;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的跳转
 */
public class ARouterUtils {

    /**
     * 按推送 extra 里的 linkUrl（ARouter 路径，如 /app/qddBusiness/orderMsg）打开页面，
     * extra 的其他键作为字符串参数带过去。linkUrl 不是以 / 开头的路径时不跳转。
     */
    public static void linkARouter(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(extra);
            // optString returns "" when linkUrl is absent, so a missing key fails the "/" check
            // below just like a relative value.
            String linkUrl = json.optString("linkUrl").trim();
            if (!linkUrl.startsWith("/")) {
                return;
            }
            Postcard postcard = ARouter.getInstance().build(linkUrl);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For {"linkUrl":"/app/x","orderId":12} the page gets orderId="12", since
                // optString turns numbers into their text.
                if (!"linkUrl".equals(key)) {
                    postcard.withString(key, json.optString(key));
                }
            }
            postcard.navigation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
