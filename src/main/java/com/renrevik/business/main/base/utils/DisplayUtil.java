/*
 * Reads screen metrics from the context's resources: width in pixels, status bar height, and
 * dp-to-px conversion.
 */
package com.renrevik.business.main.base.utils;

import android.content.Context;

/**
 * 屏幕尺寸相关工具
 */
public class DisplayUtil {

    /**
     * 屏幕宽度（px），弹框按它的比例设置宽度
     */
    public static int getResolutionX(Context context) {
        // Returns the same widthPixels value as getDisplayWidth.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, which leads to the 0 result.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds positive values: 10dp at density 2.75 is 27.5, plus
        // 0.5 gives 28px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
