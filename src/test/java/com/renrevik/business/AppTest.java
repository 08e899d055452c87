package com.renrevik.business;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.android.volley.RequestQueue;
import com.hyphenate.chat.EMClient;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.bean.LoginBean;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in. Robolectric keeps static state
 * between tests of one run, so the app's and its libraries' singletons are set back before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static backend.BackendServer server;

    @Before
    public void resetApp() throws Exception {
        server = backend.BackendServer.start();
        server.reset();
        clearStatic("com.alibaba.android.arouter.launcher.ARouter", "hasInit", false);
        clearStatic("com.alibaba.android.arouter.launcher._ARouter", "hasInit", false);
        clearMaps(Class.forName("com.alibaba.android.arouter.core.Warehouse"), null);
        ARouter.init(RuntimeEnvironment.getApplication());
        Object bus = com.renrevik.business.main.base.bus.RxBus.getDefault();
        clearMaps(bus.getClass(), bus);
        // Screens, subscriptions, the IM session and the once-per-process flags of earlier tests
        clearMaps(AppActivityManager.class, AppActivityManager.getAppManager());
        ((CompositeDisposable) field(RxSubscriptions.class, "mSubscriptions").get(null)).clear();
        EMClient.getInstance().logout(false);
        AppApplication.has_show_update = false;
        clearStatic(Utils.class.getName(), "lastClickTime", 0L);
        // A request of an earlier test must not answer into this one (an old session answers 10086)
        ((RequestQueue) field(HttpHelper.class, "requestQueue").get(null)).cancelAll(request -> true);
        Set<?> inFlight = requestsInFlight();
        synchronized (inFlight) {
            inFlight.clear();
        }
    }

    /**
     * An IM callback or a Volley answer that lands after a test would run on the next test's main
     * looper while Robolectric sets that test up, before its app has started ARouter. The app's IM
     * work is finished and its answers dropped here, while this test's app is still running.
     */
    @After
    public void settle() throws Exception {
        ((RequestQueue) field(HttpHelper.class, "requestQueue").get(null)).cancelAll(request -> true);
        EMClient.getInstance().logout(false);
        // Log in, log out and push token threads end on their own, a poll on interrupt; a thread may start another
        for (int pass = 0; pass < 3; pass++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("em-") && !t.getName().equals("em-send")) {
                    if (t.getName().equals("em-poll")) t.interrupt();
                    t.join(5000);
                }
            }
        }
    }

    private static void clearMaps(Class<?> cls, Object owner) throws Exception {
        for (Field f : cls.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(f.getType()) || java.util.List.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                Object value = f.get(owner);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                if (value instanceof java.util.List) ((java.util.List<?>) value).clear();
            }
        }
    }

    private static void clearStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A user who agreed to the privacy terms before. */
    protected static void consented() {
        SpUtils.setBoolean("is_first", false);
        SpUtils.setBoolean("is_update_first", false);
        SpUtils.setInt("update_private", 1);
    }

    /** Volley's requests not yet delivered (a test's main looper is dropped with its deliveries). */
    private static Set<?> requestsInFlight() throws Exception {
        return (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(field(HttpHelper.class, "requestQueue").get(null));
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The demo merchant logged in by password, stored as LoginActivity stores it. */
    protected static void demoLoggedIn() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("loginType", 1);
        p.put("userCode", "13800000001");
        p.put("password", "demo1234");
        HttpHelper.post(ApiUrl.login, p, "test", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                LoginBean.ContentBean c = new Gson().fromJson(r.toString(), LoginBean.class).getContent();
                Utils.setToken(c.getToken());
                Utils.setUserId(c.getUserId());
                Utils.setUserPhone(c.getTelphone());
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        for (int i = 0; i < 40 && !Utils.isLogin(); i++) idle(100);
        assertTrue(Utils.isLogin());
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Moves the main looper's clock on for the given milliseconds, then waits (clock still) until the
     * app's requests in flight have been answered and delivered.
     */
    protected static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        Set<?> inFlight = requestsInFlight();
        for (int i = 0; i < 200 && !inFlight.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next activity the app started, through ARouter (application context) or an activity. */
    protected static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity the next started intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        return (T) launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
