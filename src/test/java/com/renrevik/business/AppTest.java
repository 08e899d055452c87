package com.renrevik.business;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.RequestQueue;
import com.hyphenate.chat.EMClient;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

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
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        requestQueue().cancelAll(request -> true);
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
        field(Class.forName(cls), field).set(null, value);
    }

    /** A user who agreed to the privacy terms before. */
    protected static void consented() {
        SpUtils.setBoolean("is_first", false);
        SpUtils.setBoolean("is_update_first", false);
        SpUtils.setInt("update_private", 1);
    }

    private static RequestQueue requestQueue() throws Exception {
        return (RequestQueue) field(HttpHelper.class, "requestQueue").get(null);
    }

    /** Volley's requests not yet delivered (a test's main looper is dropped with its deliveries). */
    private static Set<?> requestsInFlight() throws Exception {
        return (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(requestQueue());
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The demo merchant logged in by password, stored as LoginActivity stores it. */
    protected static void demoLoggedIn() throws Exception {
        JSONObject c = call(ApiUrl.login, "loginType", 1, "userCode", "13800000001", "password", "demo1234");
        Utils.setToken(c.getString("token"));
        Utils.setUserId(c.getString("userId"));
        Utils.setUserPhone(c.getString("telphone"));
        assertTrue(Utils.isLogin());
    }

    /** Logs in by password as LoginActivity stores it, then picks the store as MerchantSelectActivity does. */
    protected static void signIn(String phone, String password, String store) throws Exception {
        consented();
        AppApplication.getInstance().init();
        JSONObject c = call(ApiUrl.login, "loginType", 1, "userCode", phone, "password", password);
        Utils.setToken(c.getString("token"));
        Utils.setUserId(c.getString("userId"));
        Utils.setUserCode(c.getString("userCode"));
        Utils.setAccountType(c.getInt("accountType"));
        Utils.setUserPhone(c.getString("telphone"));
        Utils.setRegisterSource(c.getInt("registerSource"));
        if (store != null) {
            Utils.setToken(call(ApiUrl.chooseMerchant, "merchantCode", store).getString("token"));
            Utils.setMerchantCode(store);
        }
    }

    /** Posts through the app's HttpHelper, with the stored token; the answer's content. */
    protected static JSONObject call(String url, Object... kv) throws Exception {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        JSONObject[] out = new JSONObject[1];
        HttpHelper.post(url, p, "test", new HttpJsonCallback() {
            public void onSuccess(JSONObject r) {
                out[0] = r;
            }

            public void onError(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        for (int i = 0; out[0] == null && i < 100; i++) idle(50);
        assertNotNull(out[0]);
        return out[0].optJSONObject("content");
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

    /** A next page that the backend fails is asked for again on the next pull, and then the list holds all rows. */
    protected static void nextPageAfterAFailure(SmartRefreshLayout srl, RecyclerView rows, String path, int all) throws Exception {
        int shown = rows.getAdapter().getItemCount();
        server.failNext(path);
        srl.autoLoadMore();
        idle(1500);
        assertEquals(shown, rows.getAdapter().getItemCount());
        srl.autoLoadMore();
        idle(1500);
        assertEquals(all, rows.getAdapter().getItemCount());
    }

    /** Idles until the condition holds, for about ten seconds at most. */
    protected static void until(BooleanSupplier done) throws Exception {
        for (int k = 0; k < 200 && !done.getAsBoolean(); k++) idle(50);
        assertTrue("timed out", done.getAsBoolean());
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
