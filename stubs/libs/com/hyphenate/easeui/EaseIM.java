// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.manager.EaseChatPresenter;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.provider.EaseSettingsProvider;

import java.util.List;

public class EaseIM {
    private static final EaseIM INSTANCE = new EaseIM();
    private volatile Context context;
    private volatile EaseSettingsProvider settingsProvider;
    private volatile EaseNotifier notifier;

    public static EaseIM getInstance() {
        return INSTANCE;
    }

    /** Initialises the IM client in the app's main process only; false elsewhere. */
    public synchronized boolean init(Context context, EMOptions options) {
        if (!isMainProcess(context)) return false;
        Context app = context.getApplicationContext();
        if (app != this.context) {
            this.context = app;
            notifier = new EaseNotifier(app);
        }
        EMClient.getInstance().init(app, options);
        return true;
    }

    public boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == Process.myPid()) return context.getPackageName().equals(p.processName);
            }
        }
        return true;
    }

    /** The presenter gets the app context and receives the client's messages. */
    public void addChatPresenter(EaseChatPresenter presenter) {
        if (context != null) presenter.context = context;
        EMClient.getInstance().chatManager().addMessageListener(presenter);
    }

    public void setSettingsProvider(EaseSettingsProvider provider) {
        settingsProvider = provider;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
