// Stand-in for cn.jiguang.analytics.android.api.JAnalyticsInterface (cn.jiguang.sdk is not served; the analytics
// server cannot be reached). It records the settings only.
package cn.jiguang.analytics.android.api;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;

public class JAnalyticsInterface {

    private static volatile boolean initialized;
    private static volatile int reportPeriod;

    public static void init(Context context) {
        JCoreInterface.init(context);
        initialized = true;
    }

    /** Seconds between reports; 0 reports each event at once. */
    public static void setAnalyticsReportPeriod(Context context, int period) {
        reportPeriod = period;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getAnalyticsReportPeriod() {
        return reportPeriod;
    }
}
