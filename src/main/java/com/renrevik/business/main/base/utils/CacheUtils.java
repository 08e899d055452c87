/*
 * Measures and clears the app's internal and external cache directories. Sizes are summed
 * recursively over both trees, clearing empties each directory while keeping the directories
 * themselves, and the total is formatted into a B/KB/MB/GB string.
 */
package com.renrevik.business.main.base.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清除：应用内部缓存目录和外部缓存目录
 */
public class CacheUtils {

    /**
     * 缓存总大小，如 "0B"、"12.50KB"、"3.20MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        return getFormatSize(getCacheSize(context));
    }

    /**
     * 清除缓存；本来就没有缓存时返回 false
     */
    public static boolean clearAllCache(Context context) {
        // The size walk runs first, so an already empty cache reports false without touching any
        // file.
        if (getCacheSize(context) <= 0) {
            return false;
        }
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        // True means deletion was attempted; individual delete results are not checked.
        return true;
    }

    private static long getCacheSize(Context context) {
        // getExternalCacheDir can be null without external storage; getFolderSize counts null as
        // 0.
        return getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for unreadable directories, which then count as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 删除目录下的内容，保留目录本身
     */
    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first because File.delete only removes empty directories.
                deleteChildren(child);
            }
            child.delete();
        }
    }

    /**
     * Examples: 1023 gives "1023B", 1536 gives "1.50KB", 5242880 gives "5.00MB"; Locale.CHINA
     * fixes '.' as the decimal separator whatever the device locale.
     */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.CHINA, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.CHINA, "%.2fMB", mb);
        }
        return String.format(Locale.CHINA, "%.2fGB", mb / 1024.0);
    }
}
