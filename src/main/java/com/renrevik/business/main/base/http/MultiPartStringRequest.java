/*
 * Volley request that sends text fields and files as multipart/form-data with the qddHeaders
 * headers and delivers the body as a string. getBody reads the parts through the getters, so a
 * subclass overriding them supplies its own parts. The body is built by
 * MultipartRequestParams.buildBody, using a per-request boundary that also appears in the content
 * type.
 */
package com.renrevik.business.main.base.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 文件加文字参数的上传请求，返回字符串。上传内容取自 getStringUploads/getFileUploads，
 * 子类可以覆盖这两个方法直接给出参数。
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    /**
     * "----qdd" followed by the 32 hex digits of a UUID with its 4 hyphens removed. The same value
     * goes into the Content-Type and the body, so the server can split the parts.
     */
    private final String boundary = "----qdd" + UUID.randomUUID().toString().replace("-", "");
    private final Response.Listener<String> mListener;
    /**
     * HashMap, so part order is not fixed, and adding the same name twice keeps only the last
     * value.
     */
    private final Map<String, String> stringUploads = new HashMap<>();
    private final Map<String, File> fileUploads = new HashMap<>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public Map<String, String> getStringUploads() {
        return stringUploads;
    }

    @Override
    public Map<String, File> getFileUploads() {
        return fileUploads;
    }

    @Override
    public void addStringUpload(String param, String content) {
        stringUploads.put(param, content);
    }

    @Override
    public void addFileUpload(String param, File file) {
        fileUploads.put(param, file);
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
        // Each file is wrapped as a one-element list because buildBody takes a list of files per
        // field name; LinkedHashMap keeps the order in which the files were read.
        Map<String, List<File>> files = new LinkedHashMap<>();
        // The null check lets a subclass return null from getFileUploads to send text fields only.
        if (getFileUploads() != null) {
            for (Map.Entry<String, File> entry : getFileUploads().entrySet()) {
                files.put(entry.getKey(), Collections.singletonList(entry.getValue()));
            }
        }
        return MultipartRequestParams.buildBody(boundary, getStringUploads(), files);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset from the Content-Type header, or utf-8 when none is given; an
            // unsupported charset falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener, the response is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
