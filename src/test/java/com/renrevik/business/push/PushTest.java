/*
 * Robolectric tests for push. They check that the device token from push registration is stored by
 * the backend under the logged-in phone number. They also check that JPush and Huawei tokens
 * register, and that a notification click routes by the `linkUrl` in the payload's `extra`. Each
 * test first calls `consented()` and `AppApplication.init()`, except the last one. That test
 * leaves consent out so the click goes through `SplashActivity` and opens its link only after the
 * user agrees. `LINKED` is the shared payload for the linked-click tests.
 */
package com.renrevik.business.push;

import android.app.Activity;
import android.content.Intent;

import com.renrevik.business.AppTest;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.OpenClickActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.SplashActivity;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.hx.service.HMSPushService;
import com.renrevik.business.main.msg.OrderMsgActivity;
import com.renrevik.business.main.umpush.MyCustomNotificationClickActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PluginHuaweiPlatformsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 9: push registration and notification clicks, on the push stand-ins and the backend stand-in. */
public class PushTest extends AppTest {

    /**
     * Notification body as the click activities read it from the `body` extra: `msg_id` must show
     * up in the tracked clicks, and `extra.linkUrl` is the route the tests expect to open
     * `OrderMsgActivity`.
     */
    private static final String LINKED = "{\"msg_id\":\"m-link\",\"body\":{\"title\":\"新订单\"},"
            + "\"extra\":{\"linkUrl\":\"/app/qddBusiness/orderMsg\"}}";

    @Test
    public void registeredTokenReachesTheServerForTheLoggedInUser() throws Exception {
        consented();
        demoLoggedIn();
        AppApplication.getInstance().init();
        // Registration and the upload of the token finish later, so this polls the backend, with
        // up to 40 rounds of `idle(100)`. If the token never arrives the loop simply ends and the
        // last assertion fails.
        for (int i = 0; i < 40 && server.pushTokenOf("13800000001") == null; i++) idle(100);
        String token = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
        // One token must agree in three places: `PushAgent`, the copy kept in `Utils`, and the
        // backend's record for the demo phone number.
        assertFalse(token.isEmpty());
        assertEquals(token, Utils.getRegisterId());
        assertEquals(token, server.pushTokenOf("13800000001"));
    }

    @Test
    public void jpushAndHuaweiRegistrationRunOnTheirStandIns() {
        consented();
        AppApplication.getInstance().init();
        // Only `init()` has run here, so a non-empty JPush id shows that `init()` starts the JPush
        // registration.
        assertFalse(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()).isEmpty());
        HMSPushService hms = Robolectric.buildService(HMSPushService.class).create().get();
        // `onNewToken` is called directly on the created service; the token must then be readable
        // from `PluginHuaweiPlatformsService`.
        hms.onNewToken("hms-token-1");
        assertEquals("hms-token-1", PluginHuaweiPlatformsService.getHuaweiToken());
    }

    @Test
    public void clickWithRouteLinkOpensThatScreen() {
        consented();
        AppApplication.getInstance().init();
        // One click has three effects to check: the linked screen is started, the click is
        // reported through `UTrack`, and the click activity finishes itself.
        Activity a = launch(MyCustomNotificationClickActivity.class, new Intent().putExtra("body", LINKED));
        assertEquals(OrderMsgActivity.class.getName(), nextStarted().getComponent().getClassName());
        List<UMessage> clicks = UTrack.getInstance().getTrackedClicks();
        // Only the last tracked click is checked, because that is the one this launch made.
        assertEquals("m-link", clicks.get(clicks.size() - 1).msg_id);
        assertTrue(a.isFinishing());
    }

    @Test
    public void clickWithoutLinkOpensMainAndEmptyExtraJustFinishes() {
        consented();
        AppApplication.getInstance().init();
        // The extra has a `type` but no `linkUrl`, so the click falls back to `MainActivity`.
        Activity a = launch(OpenClickActivity.class, new Intent().putExtra("body", "{\"msg_id\":\"m2\",\"extra\":{\"type\":\"1\"}}"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // With no `extra` at all, nothing is started, but the activity still finishes.
        a = launch(OpenClickActivity.class, new Intent().putExtra("body", "{\"msg_id\":\"m3\"}"));
        assertNull(nextStarted());
        assertTrue(a.isFinishing());
    }

    @Test
    public void clickBeforeConsentGoesThroughTheSplash() throws Exception {
        // `consented()` is not called, so consent is still outstanding when the notification is
        // clicked.
        demoLoggedIn();
        launch(MyCustomNotificationClickActivity.class, new Intent().putExtra("body", LINKED));
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash receives the notification's `extra` as JSON in its `data` string, so the link
        // survives until consent.
        assertEquals("/app/qddBusiness/orderMsg", new JSONObject(splash.getStringExtra("data")).getString("linkUrl"));
        Activity s = follow(splash);
        // The splash starts nothing before the user agrees in its dialog.
        assertNull(nextStarted());
        click(dialog().getWindow().getDecorView(), R.id.tv_agree);
        idle(1500);
        // After consent and the merchant lookup, the link opens on top of the screen the splash chose.
        assertEquals(OrderMsgActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The splash finishes once it has handed on to the linked screen.
        assertTrue(s.isFinishing());
    }
}
