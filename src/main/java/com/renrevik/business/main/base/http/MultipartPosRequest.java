/*
 * Volley request that uploads the files in MultipartRequestParams.fileParams as
 * multipart/form-data with no text fields, sends the qddHeaders headers and delivers the response
 * parsed as a JSONObject.
 */
package com.renrevik.business.main.base.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 多文件上传请求，返回 JSON
 */
public class MultipartPosRequest extends Request<JSONObject> {

    /**
     * Built the same way as in MultiPartStringRequest: a random value per request, shared by the
     * Content-Type and the body.
     */
    private final String boundary = "----qdd" + UUID.randomUUID().toString().replace("-", "");
    private final MultipartRequestParams params;
    private final Response.Listener<JSONObject> mListener;

    public MultipartPosRequest(int method, MultipartRequestParams params, String url,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return MyJsonObjectRequest.qddHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The text-field map is always null here; a null params object passes null as the file map
        // too.
        return MultipartRequestParams.buildBody(boundary, null, params == null ? null : params.fileParams);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Any failure, such as an unsupported charset or invalid JSON, becomes a ParseError that
        // Volley hands to the error listener instead of the success listener.
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener, the parsed response is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
