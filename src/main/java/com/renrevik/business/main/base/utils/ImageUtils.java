/*
 * Fetches a network image on a new thread and delivers the decoded Bitmap to a Handler under the
 * caller's what code. No message is sent on any failure, so callers receive either one bitmap
 * message or nothing.
 */
package com.renrevik.business.main.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片工具
 */
public class ImageUtils {

    /**
     * 在子线程下载图片，成功后发送 Message(what, Bitmap) 给 handler；失败时不发送
     */
    public static void getBitmap(final Handler handler, final String url, final int what) {
        // A null handler or empty URL returns without starting a thread.
        if (handler == null || TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    // For non-2xx responses getInputStream throws IOException, which ends in the
                    // catch below.
                    try (InputStream in = conn.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // decodeStream returns null for data that is not a decodable image; that
                        // case also sends nothing.
                        if (bitmap != null) {
                            handler.obtainMessage(what, bitmap).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
