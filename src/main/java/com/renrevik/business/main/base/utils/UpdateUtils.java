/*
 * Runs the app's version check. checkUpdate sends a request only while
 * AppApplication.has_show_update is false, and sets the flag straight away, so later calls do
 * nothing. A reply is parsed with Gson into CheckBean, and only a successful reply with content is
 * passed to UpdateManager.versionHandler.
 */
package com.renrevik.business.main.base.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.app.UpdateManager;
import com.renrevik.business.main.base.bean.CheckBean;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateUtils {

    public static void checkUpdate(Context context) {
        if (!AppApplication.has_show_update) {
            verHandlerReq(context);
            // The flag is set as soon as the asynchronous post is started, before any reply
            // arrives, so a failed check is not retried by later calls.
            AppApplication.has_show_update = true;
        }
    }

    private static void verHandlerReq(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("apkName", 16);
        map.put("apkType", 1);
        // GetVersion sends the numeric versionCode as text, or "Unknown" if the package lookup
        // fails.
        map.put("versionCode", Utils.GetVersion(context));
        HttpHelper.post("https://api.example/app/check", map, "checkVersionCode", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                CheckBean checkBean = new Gson().fromJson(response.toString(), CheckBean.class);
                // A null bean, an unsuccessful reply or missing content ends the check silently.
                if (checkBean == null) return;
                if (checkBean.isSuccess() && checkBean.getContent() != null) {
                    UpdateManager.versionHandler(context, checkBean.getContent());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are only shown as a toast; the once-only flag stays set.
                ToastUtils.show(msg);
            }

        });
    }
}
