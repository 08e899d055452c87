/*
 * Application singleton that sets up process-wide services in two stages. onCreate always
 * pre-initialises push, starts ARouter with logging and debug mode on, installs a global RxJava
 * error handler and registers an activity counter. init() starts analytics, push, crash reporting,
 * toasts, scoped storage for permissions and the Hyphenate IM helper, but only once IS_FIRST holds
 * false, and then sets isInit. The counter sets isRunInBackground when the last started activity
 * stops and clears it on the next start. The update info held here is written by
 * UpdateManager.versionHandler and read when its dialog is built.
 */
package com.renrevik.business.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.bean.CheckBean;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.hx.HxImHelper;
import com.renrevik.business.main.umpush.PushHelper;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class AppApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    private static AppApplication instance;
    private boolean isDebugARouter = true;
    public static boolean has_show_update = false;
    private CheckBean.ContentBean updateInfo;
    private boolean isRunInBackground;
    private boolean isInit;
    
    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * SpUtils.getBoolean defaults to true, so with no stored IS_FIRST value every step is skipped
     * and isInit stays false; false must be stored before init is called again. JPush is
     * initialised before getRegistrationID is read, so the ID comes from a started client.
     */
    public void init(){
        if (!SpUtils.getBoolean(Constants.IS_FIRST, true)) {
            JAnalyticsInterface.init(AppApplication.getInstance());
            JPushInterface.init(AppApplication.getInstance());
            JAnalyticsInterface.setAnalyticsReportPeriod(this, 0);
            Utils.setRegisterId(JPushInterface.getRegistrationID(AppApplication.getInstance()));
            Utils.init(AppApplication.getInstance());
            CrashReport.initCrashReport(getApplicationContext());
            ToastUtils.init(instance);
            XXPermissions.setScopedStorage(true);
            PushHelper.init(this);
            HxImHelper.getInstance().init(this);
            isInit = true;
        }
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Counts activities that are started and not yet stopped. Example: A starts (1), B starts (2),
     * A stops (1), B stops (0). Only the last step runs leaveApp, so moving between screens never
     * marks the app as backgrounded.
     */
    private int appCount = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PushHelper.preInit(this);
        if (isDebugARouter) {
            ARouter.openLog();     // 打印日志
            ARouter.openDebug();   // 开启调试模式
        }
        ARouter.init(instance);
        // Replaces RxJava's default handling of undeliverable errors, which passes them to the
        // thread's uncaught-exception handler, with a log line. Only throwable.getCause() is
        // printed, so an error without a cause is logged as null.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("RxJavaPlugins", "onRxJavaErrorHandler ---->:" + throwable.getCause());
            }
        });

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                appCount++;
                // back2App runs only on the first start after the count reached zero, because
                // leaveApp is the only place that sets the flag.
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                appCount--;
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    public CheckBean.ContentBean getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(CheckBean.ContentBean contentBean) {
        this.updateInfo = contentBean;
    }

    /**
     * 程序回到前台
     */
    private void back2App(Activity activity) {
        isRunInBackground = false;
    }

    /**
     * 程序离开前台
     */
    private void leaveApp(Activity activity) {
        isRunInBackground = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes from secondary
        // dex files can be loaded by the time onCreate calls into the libraries.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this cleanup is not reached on
        // real devices.
        ARouter.getInstance().destroy();
    }
}
