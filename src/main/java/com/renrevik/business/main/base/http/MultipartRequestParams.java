/*
 * Builds a multipart/form-data request body in memory from a map of text fields and a map of field
 * names to file lists. Callers fill fileParams through put, one list per field name, then hand
 * that map to buildBody together with the boundary and the text fields. buildBody writes every
 * text part first, then every file part in the map's insertion order, and ends with the closing
 * boundary.
 */
package com.renrevik.business.main.base.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多文件上传的参数：一个参数名对应一组文件
 */
public class MultipartRequestParams {

    /**
     * LinkedHashMap keeps file fields in insertion order, so parts appear in the body in the order
     * put was called; the list is stored as passed, not copied.
     */
    final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public void put(String key, ArrayList<File> files) {
        // A null key or null list is ignored; putting an existing key replaces its earlier list.
        if (key != null && files != null) {
            fileParams.put(key, files);
        }
    }

    /**
     * 拼出 multipart/form-data 请求体：先文字参数，再文件
     */
    static byte[] buildBody(String boundary, Map<String, String> strings, Map<String, List<File>> files) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (strings != null) {
                for (Map.Entry<String, String> entry : strings.entrySet()) {
                    // For boundary "X" and field a=1 this writes "--X", the disposition and type
                    // headers, a blank line, "1", then CRLF.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            if (files != null) {
                for (Map.Entry<String, List<File>> entry : files.entrySet()) {
                    // A field with an empty list contributes no part at all.
                    for (File file : entry.getValue()) {
                        // An extension the JDK's file-name map does not know yields null, which
                        // falls back to application/octet-stream below.
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                                + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                        // File bytes are copied raw in 8 KB chunks, so binary content is not
                        // re-encoded; the stream closes even when a read fails.
                        try (InputStream in = new FileInputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        write(out, "\r\n");
                    }
                }
            }
            // The trailing "--" after the boundary marks the end of the body and is written even
            // when both maps are null or empty.
            write(out, "--" + boundary + "--\r\n");
            return out.toByteArray();
        } catch (IOException e) {
            // 文件读不了时交给 Volley 按请求失败回调 ErrorListener
            throw new IllegalStateException("multipart body: " + e.getMessage(), e);
        }
    }

    /**
     * ByteArrayOutputStream's write(byte[], int, int) declares no IOException, so this helper
     * needs no try block; every header and text value is encoded as UTF-8.
     */
    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
