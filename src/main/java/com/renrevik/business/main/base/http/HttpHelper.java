/*
 * Sends the app's JSON and multipart requests through one shared Volley queue and turns each reply
 * into a call on HttpJsonCallback. post, postUpload, get and postLoad all tag the request (with
 * "qdd" when no tag is given), disable caching, allow 15 seconds with no retry, and then enqueue
 * it. Success bodies and error bodies flagged by Utils.isTokenError are sent to setTokenError
 * instead of the callback, so the caller gets no call in that case. get skips this check on
 * success, and postUpload and postLoad skip it on errors. cancelRequest cancels by those same
 * tags, and the remaining static methods report network state or read values out of JSON.
 */
package com.renrevik.business.main.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.bean.TokenBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * http请求类
 */
public class HttpHelper {

    /**
     * Created once when the class first loads, using the application instance.
     * AppApplication.getInstance() must therefore already be set before any method here is called.
     */
    private static RequestQueue requestQueue;

    
    static {
        // 获取RequestQueue实例
        requestQueue = Volley.newRequestQueue(AppApplication.getInstance(), null);
    }

    /**
     * 获取post的MyJsonObjectRequest
     * tag 如果不传递则默认为qdd
     * HttpJsonCallback 返回的json已经经过处理了 不要再request里面使用
     */
    public static void post(final String url, Map<String, Object> map, String tag,
                            final HttpJsonCallback callback) {
        // An empty URL or a null callback makes the call silently do nothing, since there would be
        // no way to report the result.
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        JSONObject jsonparam = getJsonByParameter(map);
        final long startTime = System.currentTimeMillis();
        // The listeners run after the queue delivers the reply. Each one ends in exactly one of
        // onSuccess, onError or setTokenError.
        MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, url,
                jsonparam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null body is reported as error code 0 with a null message.
                if (response == null) {
                    callback.onError(0, null);
                    return;
                } else {
                    if (Utils.isTokenError(response)) {
                        setTokenError(response);
                    } else {
                        callback.onSuccess(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // These Volley-derived values are the fallback for when the server sent no
                // readable JSON body.
                int code = Utils.getErrorCode(error);
                String msg = Utils.getErrorMessage(error);
                NetworkResponse networkResponse = Utils.getErrorResponse(error);
                // When the server sent a body with the error, its JSON code and msg take priority
                // over Volley's values. For example, a 400 reply with {"code":500,"msg":"x"}
                // reaches onError(500, "x").
                if (networkResponse != null && networkResponse.data != null) {
                    String json = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (Utils.isTokenError(jsonObject)) {
                            setTokenError(jsonObject);
                        } else {
                            int err_code = jsonObject.optInt("code");
                            // getString throws when "msg" is missing, so the catch below reports
                            // the Volley code and message instead. In that path onErrorLog is not
                            // called.
                            String err_msg = jsonObject.getString("msg");
                            callback.onError(err_code, err_msg);
                            onErrorLog(startTime, url, jsonparam, error, "POST");
                        }
                    } catch (JSONException e) {
                        callback.onError(code, msg);
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(code, msg);
                    onErrorLog(startTime, url, jsonparam, error, "POST");
                }
            }
        });

        // Requests that carry no tag share "qdd", so cancelRequest("qdd") cancels all of them
        // together.
        if (TextUtils.isEmpty(tag)) {
            request.setTag("qdd");
        } else {
            request.setTag(tag);
        }
        // 设置不使用缓存
        request.setShouldCache(false);
        //设置请求超时时间为 15*1000 毫秒
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0f));
        // The retry policy set above uses a 15000 ms timeout and zero retries, which makes the 1.0
        // backoff multiplier have no effect.
        requestQueue.add(request);
    }

    /**
     * Behaves like post, except that on error it never reads the response body. It always reports
     * Volley's code and message.
     */
    public static void postUpload(final String url, Map<String, Object> map, String tag,
                                  final HttpJsonCallback callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            Log.e("post", "----> param error");
            return;
        }
        JSONObject jsonparam = new JSONObject();
        if (map != null) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                Object val = entry.getValue();
                try {
                    // Each entry is put separately, so a value JSONObject rejects is skipped while
                    // the remaining entries are still sent. getJsonByParameter instead stops at
                    // the first failure.
                    jsonparam.put(key, val);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final long startTime = System.currentTimeMillis();
        MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, url,
                jsonparam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError(0, null);
                    return;
                } else {
                    if (Utils.isTokenError(response)) {
                        setTokenError(response);
                    } else {
                        callback.onSuccess(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = Utils.getErrorCode(error);
                String msg = Utils.getErrorMessage(error);
                callback.onError(code, msg);
                onErrorLog(startTime, url, jsonparam, error, "POST");
            }
        });

        if (TextUtils.isEmpty(tag)) {
            request.setTag("qdd");
        } else {
            request.setTag(tag);
        }
        // 设置不使用缓存
        request.setShouldCache(false);
        //设置请求超时时间为 15*1000 毫秒
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0f));
        requestQueue.add(request);
    }




    /**
     * Sends the files list under the single "files" parameter as a multipart POST. Errors pass on
     * only Volley's code and message and are not logged.
     */
    public static void postLoad(final String url, ArrayList<File> files,
                                String tag, final HttpJsonCallback callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            Log.e("post", "----> param error");
            return;
        }

        MultipartRequestParams multipartRequestParams = new MultipartRequestParams();
        multipartRequestParams.put("files", files);


        MultipartPosRequest request = new MultipartPosRequest(Request.Method.POST, multipartRequestParams, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            callback.onError(0, null);
                            return;
                        } else {
                            if (Utils.isTokenError(response)) {
                                setTokenError(response);
                            } else {
                                callback.onSuccess(response);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = Utils.getErrorCode(error);
                String msg = Utils.getErrorMessage(error);
                callback.onError(code, msg);
            }
        });

        if (TextUtils.isEmpty(tag)) {
            request.setTag("qdd");
        } else {
            request.setTag(tag);
        }
        // 设置不使用缓存
        request.setShouldCache(false);
        //设置请求超时时间为 15*1000 毫秒
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0f));
        requestQueue.add(request);
    }


    /**
     * 获取get的MyJsonObjectRequest
     * tag 如果不传递则默认为qdd
     * HttpJsonCallback 返回的json已经经过处理了 不要再request里面使用
     */
    public static void get(final String url, Map<String, Object> map, String tag,
                           final HttpJsonCallback callback) {
        // Mirrors post using the GET method. The difference is that a successful body goes
        // straight to onSuccess, with no token-error check.
        if (TextUtils.isEmpty(url) || callback == null) {
            Log.e("post", "----> param error");
            return;
        }
        JSONObject jsonparam = getJsonByParameter(map);
        final long startTime = System.currentTimeMillis();
        MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.GET, url,
                jsonparam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError(0, null);
                    return;
                } else {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = Utils.getErrorCode(error);
                String msg = Utils.getErrorMessage(error);
                NetworkResponse networkResponse = Utils.getErrorResponse(error);
                // The body of an error reply is parsed exactly as in post, so an expired token in
                // a failed GET still reaches setTokenError.
                if (networkResponse != null && networkResponse.data != null) {
                    String json = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (Utils.isTokenError(jsonObject)) {
                            setTokenError(jsonObject);
                        } else {
                            int err_code = jsonObject.optInt("code");
                            String err_msg = jsonObject.getString("msg");
                            callback.onError(err_code, err_msg);
                            onErrorLog(startTime, url, jsonparam, error, "GET");
                        }
                    } catch (JSONException e) {
                        callback.onError(code, msg);
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(code, msg);
                    onErrorLog(startTime, url, jsonparam, error, "GET");
                }
            }
        });

        if (TextUtils.isEmpty(tag)) {
            request.setTag("qdd");
        } else {
            request.setTag(tag);
        }
        // 设置不使用缓存
        request.setShouldCache(false);
        //设置请求超时时间为 15*1000 毫秒
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Sends with Request.Method.POST, using the given listeners directly instead of an
     * HttpJsonCallback. It sets no tag, cache flag or retry policy, so the queue's defaults apply
     * and cancelRequest cannot reach it.
     */
    public static void addPutUploadFileRequest(String url,
                                               final Map<String, File> fileUploads,
                                               final Map<String, String> stringUploads,
                                               Response.Listener<String> listener,
                                               Response.ErrorListener errorListener, String tag) {
        // A null errorListener is allowed here, but a null URL or a null success listener drops
        // the call.
        if (url == null || listener == null) {
            return;
        }

        // The anonymous subclass returns the maps the caller passed in, so the request reads them
        // when it builds its body, not at this point.
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST,
                url, listener, errorListener) {
            @Override
            public Map<String, File> getFileUploads() {
                return fileUploads;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return stringUploads;
            }
        };
        // tag is only used as the log tag for this message.
        Log.i(tag, " volley put : uploadFile " + url);
        requestQueue.add(multiPartRequest);
    }


    /**
     * Acts only on code 10086. It shows an expired-login toast and posts a sticky TokenBean, which
     * lets subscribers that register later still receive the event. Other flagged codes are
     * dropped without notice.
     */
    private static void setTokenError(JSONObject response) {
        int code = response.optInt("code");
        if (code == 10086) {
            //token error
            if (AppApplication.getInstance() == null) {
                return;
            }
            ToastUtils.show("登录状态已过期");
            TokenBean message = new TokenBean();
            RxBus.getDefault().postSticky(message);
        }
    }

    public static void cancelRequest(String tag) {
        // An empty tag is ignored, so this cannot be used to cancel every request.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        requestQueue.cancelAll(tag);
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Reports true whenever there is an active network entry. It does not check whether
            // that network is actually connected.
            return networkInfo != null;
        }
        return false;
    }

    /**
     * Returns a display label. No manager or no active network gives "网络不可用", and Wi-Fi gives
     * "wifi".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null)
            return "网络不可用";

        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null)
            return "网络不可用";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "wifi";

        // Only the LTE subtype is labeled "4G". Every other non-Wi-Fi network, whatever its type,
        // falls through to "3G/2G".
        if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
            return "4G";
        }

        return "3G/2G";
    }

    private static void onErrorLog(long startTime, String url, JSONObject param, VolleyError error, String method) {
        long interval = (System.currentTimeMillis() - startTime) / 1000;
        if (error != null && error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            String headers = error.networkResponse.headers.toString();
        }
    }

    private static JSONObject getUserInfo() {
        if (Utils.isLogin()) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when the JSON or its "Head" object is missing. If "Ret" is absent or not numeric,
     * optInt returns 0.
     */
    public static int getReturnRet(JSONObject json) {
        if (json == null) {
            return -1;
        }
        JSONObject jsonHead = json.optJSONObject("Head");
        if (jsonHead == null) {
            return -1;
        }
        return jsonHead.optInt("Ret");
    }

    /**
     * Copies every map entry into a new JSONObject. A null map gives an empty object. The first
     * value JSONObject rejects ends the loop, so later entries are left out.
     */
    public static JSONObject getJsonByParameter(Map<String, Object> map) {
        JSONObject jsonparam = new JSONObject();
        if (map != null) {
            try {
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    Object val = entry.getValue();
                    jsonparam.put(key, val);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonparam;
    }

}
