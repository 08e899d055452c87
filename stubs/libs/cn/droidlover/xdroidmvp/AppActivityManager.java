// Stand-in for AppActivityManager of the project's XDroidMvp fork (not in upstream XDroidMvp; the library is served
// only from JitPack, which this build cannot reach). Tracks the live activities that XActivity registers.
package cn.droidlover.xdroidmvp;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class AppActivityManager {

    private static final AppActivityManager INSTANCE = new AppActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppActivityManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Whether a live (registered, not finishing) activity of the given one's class exists. */
    public synchronized boolean haveActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        for (Activity a : activities) {
            if (a.getClass() == activity.getClass() && !a.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Finishes the given activity if it is registered, else the registered activities of its class. */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        List<Activity> toFinish = new ArrayList<>();
        synchronized (this) {
            if (activities.contains(activity)) {
                toFinish.add(activity);
            } else {
                for (Activity a : activities) {
                    if (a.getClass() == activity.getClass()) {
                        toFinish.add(a);
                    }
                }
            }
        }
        finish(toFinish);
    }

    /** Finishes every registered activity but the given one (all of them when it is null). */
    public void finishAllExceptActivity(Activity keep) {
        List<Activity> toFinish;
        synchronized (this) {
            toFinish = new ArrayList<>(activities);
        }
        toFinish.remove(keep);
        finish(toFinish);
    }

    /** Finishes all activities and ends the process. */
    public void AppExit(Context context) {
        finishAllExceptActivity(null);
        Process.killProcess(Process.myPid());
    }

    private void finish(List<Activity> list) {
        for (Activity a : list) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }
}
