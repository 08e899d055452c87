/*
 * Sends a JSON body through Volley and attaches the merchant app's common headers to every
 * request. Volley calls getHeaders when it sends the request, and that delegates to the static
 * qddHeaders, which builds a fresh map each time from the current token, app version, device and
 * channel values. Because the map is rebuilt per call, a token saved after login is picked up by
 * the next request.
 */
package com.renrevik.business.main.base.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.SystemUtil;
import com.renrevik.business.main.base.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON 请求，带上商户端的公共请求头（与上传接口、H5 getUserData 的 Qdd-Merchant-* 一致）
 */
public class MyJsonObjectRequest extends JsonObjectRequest {

    public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns a new map per call instead of a cached one, so no header value is frozen at
        // construction time.
        return qddHeaders();
    }

    /**
     * 公共请求头；未登录时 token 为空串
     */
    static Map<String, String> qddHeaders() {
        // Static and package-visible, so it can build the same header set without an instance of
        // this request.
        AppApplication app = AppApplication.getInstance();
        Map<String, String> headers = new HashMap<>();
        // Only the token goes in unwrapped; every other value passes through nonNull first.
        headers.put("Qdd-Merchant-Token", Utils.getToken());
        headers.put("Qdd-Merchant-Version", nonNull(Utils.GetVersionName(app)));
        headers.put("Qdd-Merchant-AppType", "5");
        headers.put("Qdd-Merchant-DeviceType", nonNull(SystemUtil.getDeviceBrand()));
        headers.put("Qdd-Merchant-DeviceModel", nonNull(SystemUtil.getSystemModel()));
        headers.put("Qdd-Merchant-DeviceId", nonNull(SpUtils.getDeviceId(app)));
        headers.put("Qdd-Merchant-OsVersion", nonNull(SystemUtil.getSystemVersion()));
        headers.put("Qdd-Merchant-Channel", nonNull(Utils.getChannelName(app)));
        return headers;
    }

    /**
     * TextUtils.isEmpty is true for null and for "", so both become "" and no header is put with a
     * null value.
     */
    private static String nonNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
