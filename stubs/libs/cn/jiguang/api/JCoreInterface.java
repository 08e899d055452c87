// Part of the stand-ins for the JiGuang SDKs (JPush, JAnalytics, JShare; cn.jiguang.sdk is not served by any
// registry reached here). Like the SDKs' shared core, it keeps the application context that their init calls hand
// over, for JShare, whose share call takes none.
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {

    private static volatile Context appContext;

    private JCoreInterface() {
    }

    public static void init(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
