/*
 * Drives the account screens end to end under Robolectric against the test server inherited from
 * AppTest. Each test launches real activities, types into their views, clicks, and then waits on
 * toasts, dialogs, started intents or server state. Every test starts from a consented,
 * initialised app. The helpers at the end wrap repeated steps: sending and typing an SMS code,
 * password tries that reset the click throttle, and reaching the store choice as the demo
 * merchant. Assertions read the stored session through Utils and the server's records of sent
 * codes and revoked tokens.
 */
package com.renrevik.business;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.SplashActivity;
import com.renrevik.business.main.WebViewBridgeActivity;
import com.renrevik.business.main.WebViewBridgeImageActivity;
import com.renrevik.business.main.base.MyService;
import com.renrevik.business.main.base.dialog.CommonOneBtnDialog;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.dialog.ForgetPwdTwoBtnDialog;
import com.renrevik.business.main.base.dialog.PolicyTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.sign.ui.ForgetPwdActivity;
import com.renrevik.business.main.sign.ui.LoginActivity;
import com.renrevik.business.main.sign.ui.MerchantSelectActivity;
import com.renrevik.business.main.sign.ui.RegisterActivity;
import com.renrevik.business.main.sign.ui.SettledTypeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the account jobs (log in, register, reset password, onboarding type, store choice, log out, token expiry). */
public class AccountTest extends AppTest {
    /**
     * DEMO is a phone the server already knows (user code U10001, routed to store choice). NEW is
     * unregistered, so logging in with it creates an account.
     */
    private static final String DEMO = "13800000001", NEW = "13912345678";

    @Before
    public void started() throws Exception {
        // Consent is written before init, so the app starts as for a user who already agreed to
        // the terms.
        consented();
        AppApplication.getInstance().init();
    }

    @Test
    public void smsCodeIsRefusedForBadPhonesThenSentWithCountdown() throws Exception {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        click(root(a), R.id.tv_get_code_btn);
        assertEquals(a.getString(R.string.input_phone_empty_text), ShadowToast.getTextOfLatestToast());
        // Seven digits, short of an 11-digit mobile number, so the format check refuses it before
        // any request is made.
        type(a, R.id.et_phone_number, "1380000");
        click(root(a), R.id.tv_get_code_btn);
        assertEquals(a.getString(R.string.input_phone_error_text), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone_number, NEW);
        click(root(a), R.id.tv_get_code_btn);
        awaitToast("验证码发送成功！");
        assertNotNull(server.lastSmsCode(NEW));
        assertEquals("59s", text(a, R.id.tv_get_code_btn));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", text(a, R.id.tv_get_code_btn));
    }

    @Test
    public void codeLoginRegistersNewPhoneAndRoutesKnownOne() throws Exception {
        LoginActivity a = codeLogin(NEW);
        tap(a, R.id.tv_login_btn);
        assertTrue(dialog() instanceof PolicyTwoBtnDialog); // agreement not ticked yet
        // Agreeing in the dialog carries the login on without a second tap on the login button.
        click(dialog().getWindow().getDecorView(), R.id.tv_agree);
        assertEquals(SettledTypeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW, Utils.getUserPhone());
        assertTrue(a.isFinishing());

        a = codeLogin(DEMO);
        tap(a, R.id.tv_login_btn);
        click(dialog().getWindow().getDecorView(), R.id.tv_agree);
        Intent next = awaitStarted();
        assertEquals(MerchantSelectActivity.class.getName(), next.getComponent().getClassName());
        // A from value of 0 marks arrival from login; the store switch test launches the same
        // screen with 1.
        assertEquals(0, next.getIntExtra("from", -1));
        assertEquals("U10001", Utils.getUserCode());
    }

    @Test
    public void wrongOrExpiredSmsCodeIsRefused() throws Exception {
        LoginActivity a = codeLogin(DEMO);
        String code = server.lastSmsCode(DEMO);
        click(root(a), R.id.img_cb_login_protocol);
        // Swaps the first digit so the code surely differs: 482913 becomes 182913, and 182913
        // becomes 282913.
        type(a, R.id.et_code, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        tap(a, R.id.tv_login_btn);
        awaitToast("验证码错误");
        // Only the server's clock moves on six minutes, so the correct code is now answered as
        // expired.
        server.advanceClock(6 * 60 * 1000L);
        type(a, R.id.et_code, code);
        tap(a, R.id.tv_login_btn);
        awaitToast("验证码已过期，请重新获取");
        assertEquals("", Utils.getToken());
    }

    @Test
    public void passwordLoginOffersHelpAfterThirdCountedFailure() throws Exception {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        click(root(a), R.id.ll_account_login);
        click(root(a), R.id.img_cb_login_protocol);
        passwordTry(a, DEMO, "wrong-1", "账号或密码错误");
        passwordTry(a, "13899999999", "wrong", "账号不存在"); // code 5003: not counted
        passwordTry(a, DEMO, "wrong-2", "账号或密码错误");
        // Two counted failures so far, so no help dialog yet.
        assertNull(dialog());
        passwordTry(a, DEMO, "wrong-3", "账号或密码错误");
        assertTrue(dialog() instanceof ForgetPwdTwoBtnDialog);
        // Choosing code login in the help dialog switches the screen to its code login pane.
        click(dialog().getWindow().getDecorView(), R.id.tv_code_login);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_code_login_content).getVisibility());

        // Back to the password pane to show that the counting did not block a correct password
        // afterwards.
        click(root(a), R.id.ll_account_login);
        passwordTry(a, DEMO, "demo1234", "登录成功");
        assertEquals(MerchantSelectActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void registerRefusesKnownPhoneAndOpensSettlementForNewOne() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(root(login), R.id.tv_business_join);
        RegisterActivity r = follow(nextStarted());
        click(root(r), R.id.img_cb_login_protocol);
        type(r, R.id.et_register_phone, "13800000002");
        click(root(r), R.id.tv_register_get_code);
        awaitToast("验证码发送成功！");
        type(r, R.id.et_register_code, server.lastSmsCode("13800000002"));
        click(root(r), R.id.tv_register_btn);
        awaitToast("该手机号已注册，请直接登录");

        // Lets the first send's countdown run out, so the code button sends again for the new
        // phone.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        type(r, R.id.et_register_phone, NEW);
        click(root(r), R.id.tv_register_get_code);
        awaitToast("验证码发送成功！");
        type(r, R.id.et_register_code, server.lastSmsCode(NEW));
        click(root(r), R.id.tv_register_btn);
        assertEquals(SettledTypeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(NEW, Utils.getUserPhone());
        assertFalse(Utils.getToken().isEmpty());
        // Registering finishes the login screen underneath as well, not only the register screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        ForgetPwdActivity f = forgetPwdStepOne("13800000003");
        type(f, R.id.et_forget_new_pwd, "newpass88");
        type(f, R.id.et_forget_new_pwd_again, "newpass88");
        click(root(f), R.id.tv_next_step_commit);
        awaitDialog(CommonOneBtnDialog.class);
        click(dialog().getWindow().getDecorView(), R.id.tv_ok_dialog);
        assertTrue(f.isFinishing());

        passwordLogin("13800000003", "newpass88");
        Intent next = awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName()); // onboarding rejected (3)
    }

    @Test
    public void resetRefusesEmptyCodeShortAndDifferentPasswords() throws Exception {
        ForgetPwdActivity f = launch(ForgetPwdActivity.class, new Intent());
        type(f, R.id.et_forget_pwd_phone, "13800000003");
        click(root(f), R.id.tv_next_step_commit);
        assertEquals(f.getString(R.string.input_code), ShadowToast.getTextOfLatestToast());
        f = forgetPwdStepOne("13800000003");
        type(f, R.id.et_forget_new_pwd, "short7c");
        type(f, R.id.et_forget_new_pwd_again, "short7c");
        click(root(f), R.id.tv_next_step_commit);
        assertEquals(f.getString(R.string.reset_pwd_style_error), ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_forget_new_pwd_again, "short7cX");
        type(f, R.id.et_forget_new_pwd, "short7cY");
        click(root(f), R.id.tv_next_step_commit);
        assertEquals(f.getString(R.string.two_pwd_not_same), ShadowToast.getTextOfLatestToast());
        // Idles so that any answer still in flight would have opened the success dialog; none
        // appears, so no reset went through.
        idle(300);
        assertNull(dialog());
    }

    @Test
    public void settlementTypesOpenTheirPagesAndBackOpensMain() throws Exception {
        SettledTypeActivity s = launch(SettledTypeActivity.class, new Intent());
        click(root(s), R.id.ll_enterprise_settlement);
        Intent page = nextStarted();
        assertEquals(WebViewBridgeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/appfile/settled/enter?merchanttype=0"));
        click(root(s), R.id.ll_individual_settlement);
        assertTrue(nextStarted().getStringExtra("url").endsWith("?merchanttype=1"));
        click(root(s), R.id.ll_yinqi_settlement);
        page = nextStarted();
        assertEquals(WebViewBridgeImageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://yq.partner-service.example/?ver="));
        click(root(s), R.id.img_back);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void chooseMerchantStoresItsSessionAndOpensMain() throws Exception {
        MerchantSelectActivity s = selectScreen();
        RecyclerView merchants = s.findViewById(R.id.rv_merchant);
        assertEquals("冻结", badge(merchants, 1)); // 餐饮美食: M0001, M0003 (frozen)
        click(((RecyclerView) s.findViewById(R.id.rv_category)).getChildAt(1), R.id.ll_merchant_category);
        // Rows for the new category have no child views until the list is measured and laid out
        // again.
        layout(merchants);
        assertEquals("演示美发沙龙", ((TextView) merchants.getChildAt(0).findViewById(R.id.tv_merchant_name)).getText());
        assertEquals("待审核", badge(merchants, 0));

        String loginToken = Utils.getToken();
        click(((RecyclerView) s.findViewById(R.id.rv_category)).getChildAt(0), R.id.ll_merchant_category);
        layout(merchants);
        merchants.getChildAt(0).performClick();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Choosing a store replaces the token, so later requests act for that store.
        assertNotEquals(loginToken, Utils.getToken());
        assertEquals("M0001", Utils.getMerchantCode());
        assertEquals("演示小馆", Utils.getNickName());
        assertEquals("logo/m0001.png", Utils.getUserAvatar());
        assertEquals("m0001", Utils.getEaseIMId());
        // The IM service is started here because M0001 has an IM account; compare the next test,
        // where no service starts.
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(s.isFinishing());

        follow(main);
        s = launch(MerchantSelectActivity.class, new Intent().putExtra("from", 1)); // switching store from main
        RecyclerView list = s.findViewById(R.id.rv_merchant);
        until(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_merchant_name).isSelected()); // the current store
        list.getChildAt(1).performClick();
        until(() -> "M0003".equals(Utils.getMerchantCode()));
        // Switching from main ends the screen with RESULT_OK once the new store code is stored.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
    }

    @Test
    public void storeWithoutCustomerServiceDropsTheEarlierStoresImAccount() throws Exception {
        MerchantSelectActivity s = selectScreen();
        Utils.setEaseIMId("m0001"); // stored when M0001 was chosen before
        Utils.setEaseIMPwd("im0001pwd");
        ((RecyclerView) s.findViewById(R.id.rv_merchant)).getChildAt(1).performClick(); // M0003 has none
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("", Utils.getEaseIMId());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void splashRoutesALoggedInUser() throws Exception {
        passwordLogin(DEMO, "demo1234");
        awaitStarted();
        Intent next = splashRoute();
        assertEquals(MerchantSelectActivity.class.getName(), next.getComponent().getClassName());

        MerchantSelectActivity s = follow(next);
        until(() -> ((RecyclerView) s.findViewById(R.id.rv_merchant)).getAdapter().getItemCount() > 0);
        layout(s.findViewById(R.id.rv_merchant));
        ((RecyclerView) s.findViewById(R.id.rv_merchant)).getChildAt(0).performClick();
        awaitStarted();
        next = splashRoute();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("haveMerchant", false));

        Utils.setRegisterSource(2);
        next = splashRoute();
        assertEquals(WebViewBridgeImageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutFromStoreChoiceRevokesTheToken() throws Exception {
        MerchantSelectActivity s = selectScreen();
        String token = Utils.getToken();
        // The back key is sent to onKeyDown directly, where the screen asks for confirmation
        // before logging out.
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog() instanceof CommonTwoBtnDialog);
        click(dialog().getWindow().getDecorView(), R.id.tv_sure);
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("", Utils.getToken());
        assertTrue(server.isTokenRevoked(token));
        assertTrue(s.isFinishing());
    }

    @Test
    public void revokedTokenAnswers10086AndSendsToLoginCleared() throws Exception {
        MerchantSelectActivity s = selectScreen();
        ((RecyclerView) s.findViewById(R.id.rv_merchant)).getChildAt(0).performClick();
        awaitStarted();
        String token = Utils.getToken(); // bound to the store; an IM id is stored, so log out goes through IM
        assertFalse(Utils.getEaseIMId().isEmpty());
        // The callbacks are empty because the outcome is read from the server's revoked tokens,
        // not from this answer.
        HttpHelper.post(ApiUrl.loginOut, new HashMap<>(), "test", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        until(() -> server.isTokenRevoked(token));
        // The splash now runs with the revoked token still stored, which is what triggers the
        // expiry handling.
        Intent next = splashRoute();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录状态已过期", ShadowToast.getTextOfLatestToast());
        assertEquals("", Utils.getToken());
        assertEquals("", Utils.getUserCode());
        assertEquals("", Utils.getMerchantCode());
        assertEquals("", Utils.getNickName());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * setText is used in place of key events, so text watchers on the field still fire.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) throws Exception {
        // Matches the latest toast only. An earlier identical toast would pass at once, which
        // passwordTry prevents by resetting toasts first.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void awaitDialog(Class<?> cls) throws Exception {
        until(() -> cls.isInstance(dialog()));
    }

    private static Intent awaitStarted() throws Exception {
        // Peeks while waiting so the intent is not taken from the queue, then removes it through
        // nextStarted.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        until(() -> app.peekNextStartedActivity() != null);
        return nextStarted();
    }

    private static void layout(View v) {
        // A fixed 1080 by 1920 exact size gives the lists room to create child views for their
        // first rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String badge(RecyclerView list, int row) {
        View item = list.getChildAt(row);
        // Returns null when the status badge is hidden, so an open store reads as null and not as
        // empty text.
        return item.findViewById(R.id.rl_merchant_status).getVisibility() == View.VISIBLE
                ? ((TextView) item.findViewById(R.id.tv_merchant_status)).getText().toString() : null;
    }

    /** Sends a code to the phone on the login screen and types it. */
    private LoginActivity codeLogin(String phone) throws Exception {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        // Sending needs only the phone; the code is read from the server's record of what it sent
        // and typed in.
        type(a, R.id.et_phone_number, phone);
        click(root(a), R.id.tv_get_code_btn);
        awaitToast("验证码发送成功！");
        type(a, R.id.et_code, server.lastSmsCode(phone));
        return a;
    }

    /** A tap more than a second after the last one (Utils.isFastClick drops quicker ones). */
    private static void tap(Activity a, int id) throws Exception {
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The static last-click time is set to 0, so the next click counts as more than a second
        // after the last.
        last.setLong(null, 0);
        click(root(a), id);
    }

    private static void passwordTry(LoginActivity a, String user, String pwd, String toast) throws Exception {
        type(a, R.id.et_account_phone_number, user);
        type(a, R.id.et_account_pw, pwd);
        // Without this reset, a repeated message such as the wrong-password toast would match the
        // previous try's toast.
        ShadowToast.reset();
        tap(a, R.id.tv_login_btn);
        awaitToast(toast);
    }

    private LoginActivity passwordLogin(String user, String pwd) throws Exception {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        click(root(a), R.id.ll_account_login);
        click(root(a), R.id.img_cb_login_protocol);
        passwordTry(a, user, pwd, "登录成功");
        return a;
    }

    /** Logs the demo merchant in with its password and opens the store choice it is routed to. */
    private MerchantSelectActivity selectScreen() throws Exception {
        // Ends on store choice because DEMO is routed there after login.
        passwordLogin(DEMO, "demo1234");
        MerchantSelectActivity s = follow(awaitStarted());
        RecyclerView merchants = s.findViewById(R.id.rv_merchant);
        until(() -> merchants.getAdapter().getItemCount() > 0);
        // The category list is laid out too, so tests can click its rows.
        layout(s.findViewById(R.id.rv_category));
        layout(merchants);
        return s;
    }

    private ForgetPwdActivity forgetPwdStepOne(String phone) throws Exception {
        ForgetPwdActivity f = launch(ForgetPwdActivity.class, new Intent());
        type(f, R.id.et_forget_pwd_phone, phone);
        click(root(f), R.id.tv_forget_pwd_get_code_btn);
        awaitToast("验证码发送成功！");
        type(f, R.id.et_forget_pwd_code, server.lastSmsCode(phone));
        click(root(f), R.id.tv_next_step_commit);
        // Step one is done once the new password block is visible, which needs the server's answer
        // to the code check.
        until(() -> f.findViewById(R.id.ll_new_pwd).getVisibility() == View.VISIBLE);
        return f;
    }

    /** Launches the splash (consent given) and returns where it routes. */
    private static Intent splashRoute() throws Exception {
        // Relies on the consent written in started, so the splash routes without showing the
        // privacy prompt.
        launch(SplashActivity.class, new Intent());
        return awaitStarted();
    }
}
