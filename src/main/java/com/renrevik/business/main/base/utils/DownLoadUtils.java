/*
 * Downloads an APK on a background thread and reports each outcome to the caller's Handler as the
 * messages listed below. downFile validates the URL on the calling thread, then the worker opens
 * an HTTP connection, streams the body into a fixed file named after the package, posts progress
 * as the percentage changes, and finally posts the file or an error. The connection is always
 * disconnected in the finally block.
 */
package com.renrevik.business.main.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包。结果发给 handler：
 * what=3 obj=Integer 下载进度（0-100）；what=2 obj=File 下载完成；
 * what=0 obj=String 下载地址无效；what=4 obj=String 下载失败
 */
public class DownLoadUtils {

    public void downFile(Context context, final String url, final Handler handler) {
        // An empty URL is reported at once on the caller's thread and no worker thread starts.
        if (TextUtils.isEmpty(url)) {
            handler.obtainMessage(0, "下载地址无效").sendToTarget();
            return;
        }
        // The worker holds the application context, so a long download keeps no Activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 存到应用的外部私有目录，没有外部存储时存到内部目录（都在 FileProvider 的 file_paths 里）
                File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = appContext.getFilesDir();
                }
                // One fixed file name per app, so each download overwrites the previous APK
                // (FileOutputStream truncates it).
                File file = new File(dir, appContext.getPackageName() + ".apk");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    // Any status other than 200 is reported as failure before any file is written;
                    // the finally block still disconnects.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        handler.obtainMessage(4, "下载失败，请稍后重试").sendToTarget();
                        return;
                    }
                    // getContentLength is -1 when the server sends no length; then no progress
                    // messages go out, only completion.
                    long total = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // done * 100 is computed in long, so large files do not overflow; e.g.
                            // 4096 of 8192 bytes gives 50.
                            if (total > 0) {
                                int progress = (int) (done * 100 / total);
                                // Sending only when the whole percentage changes caps progress
                                // messages at about 101 per download.
                                if (progress != last) {
                                    last = progress;
                                    handler.obtainMessage(3, progress).sendToTarget();
                                }
                            }
                        }
                    }
                    handler.obtainMessage(2, file).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file is removed so a truncated APK is not left behind.
                    file.delete();
                    handler.obtainMessage(4, "下载失败，请检查网络后重试").sendToTarget();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
