/*
 * Robolectric tests of the me tab, the settings screen, account safety, account cancellation and
 * app updates, each starting from the demo merchant signed in through loggedIn. The small helpers
 * read the next started screen's class, view text, the latest toast and resource strings, and sure
 * confirms whatever dialog is current. Update tests publish a version at the backend before
 * launching the main screen and then inspect the update dialog. Cancellation tests have the server
 * send a close-account code, read it back with lastCloseAccountCode and type it in.
 */
package com.renrevik.business;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.WebViewActivity;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.NumberProgressBar;
import com.renrevik.business.main.me.ui.AccountSafeActivity;
import com.renrevik.business.main.me.ui.ApplyCancelAccountActivity;
import com.renrevik.business.main.me.ui.CancelAccountActivity;
import com.renrevik.business.main.me.ui.GoodsManageActivity;
import com.renrevik.business.main.me.ui.SettingActivity;
import com.renrevik.business.main.msg.ChatActivity;
import com.renrevik.business.main.sign.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the me tab, settings, account safety, account cancellation and the app update. */
public class MeTabTest extends AppTest {
    /**
     * The demo account's phone, used to sign in, expected on the profile and used to look up codes
     * and account state at the server.
     */
    private static final String PHONE = "13800000001";

    /** Logs the demo merchant in at the backend and stores the session as login and store choice do. */
    private static void loggedIn() throws Exception {
        signIn(PHONE, "demo1234", "M0001");
        Utils.setHaveMerchant(true);
        Utils.setEaseIMId("m0001");
        Utils.setEaseIMPwd("im0001pwd");
    }

    private static MainActivity main() throws Exception {
        // The 1.5-second wait gives the startup update check time to show its dialog, which
        // several tests read right after.
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(1500);
        return main;
    }

    private static String started() {
        // Throws a NullPointerException, failing the test, when no activity was started.
        return nextStarted().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void sure() {
        // Confirms the current dialog through its sure button.
        click(dialog().getWindow().getDecorView(), R.id.tv_sure);
    }

    @Test
    public void meTabShowsProfileAndShortcuts() throws Exception {
        loggedIn();
        MainActivity main = main();
        click(main.getWindow().getDecorView(), R.id.me_tab);
        idle(1000);
        assertEquals("演示商家", text(main, R.id.tv_me_nickname));
        assertEquals(PHONE, text(main, R.id.tv_me_phone));
        // getRootView of a view on the me page gives the window's decor, so clicks can find every
        // me-tab view.
        View me = main.findViewById(R.id.ll_me_top).getRootView();
        click(me, R.id.img_setting);
        assertEquals(SettingActivity.class.getName(), started());
        click(me, R.id.rl_my_goods);
        assertEquals(GoodsManageActivity.class.getName(), started());
        click(me, R.id.rl_hotline);
        // The hotline row asks for confirmation first; only after it is a dial intent started for
        // the hotline number.
        sure();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:000-00000000"), dial.getData());
        click(me, R.id.rl_contact_customer_service);
        // The chat screen is only found after the looper has run.
        idle(800);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Customer service opens chat on the kefu01 conversation.
        assertEquals("kefu01", chat.getStringExtra("conversationId"));
        click(me, R.id.rl_qdd_merchant_link);
        Intent h5 = nextStarted();
        assertEquals(WebViewActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("https://merchant.example/appfile/about/merchant-level", h5.getStringExtra("url"));
    }

    @Test
    public void settingsShowStatusClearCacheOpenPagesAndLogOut() throws Exception {
        loggedIn();
        Context app = RuntimeEnvironment.getApplication();
        // With notifications off, the status row invites the user to turn them on and opens the
        // app notification settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // A 2048-byte file in the cache dir makes the size read 2.00KB (2048 / 1024).
        Files.write(new File(app.getCacheDir(), "c.bin").toPath(), new byte[2048]);
        SettingActivity s = launch(SettingActivity.class, new Intent());
        View root = s.getWindow().getDecorView();
        assertEquals(str(R.string.go_to_open), text(s, R.id.tv_notification_status));
        click(root, R.id.rl_notification_settings);
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted().getAction());
        assertEquals("2.00KB", text(s, R.id.tv_cache_size));
        click(root, R.id.rl_clear_cache);
        assertEquals(str(R.string.clear_cache_hint), ((TextView) dialog().findViewById(R.id.tv_common_title)).getText().toString());
        sure();
        assertEquals(str(R.string.clear_cache_success), toast());
        // After clearing, the size reads 0B, and a second clear only reports the cache is already
        // empty.
        assertEquals("0B", text(s, R.id.tv_cache_size));
        click(root, R.id.rl_clear_cache);
        sure();
        assertEquals(str(R.string.cache_already_clear), toast());
        click(root, R.id.rl_service_agreement);
        assertEquals("https://em.vendorapp.example/appfile/about/agreement", nextStarted().getStringExtra("url"));
        click(root, R.id.rl_privacy_policy);
        assertEquals("https://em.vendorapp.example/appfile/about/privacy-policy", nextStarted().getStringExtra("url"));
        click(root, R.id.rl_account_safe);
        assertEquals(AccountSafeActivity.class.getName(), started());
        // The token is kept before logout so the server can be asked whether it was revoked.
        String token = Utils.getToken();
        click(root, R.id.tv_login_off);
        sure();
        idle(800);
        assertEquals(LoginActivity.class.getName(), started());
        assertFalse(Utils.isLogin());
        assertTrue(server.isTokenRevoked(token));
    }

    @Test
    public void versionRowChecksByHand() throws Exception {
        loggedIn();
        SettingActivity s = launch(SettingActivity.class, new Intent());
        // The installed version is 1.0.0.
        assertEquals("1.0.0", text(s, R.id.tv_check_version));
        click(s.getWindow().getDecorView(), R.id.rl_check_version);
        idle(1200);
        // With no newer version the manual check only toasts; no dialog appears.
        assertEquals(str(R.string.version_latest_news), toast());
        assertNull(dialog());
        // Publishing 1.0.1 with code 101 makes the same tap show the update dialog with its notes;
        // the third argument marks a forced update, as forcedUpdateOffersOnlyQuit shows.
        server.publishVersion(101, "1.0.1", false, "新的核销页");
        click(s.getWindow().getDecorView(), R.id.rl_check_version);
        idle(800);
        assertEquals("新的核销页", ((TextView) dialog().findViewById(R.id.pop_update_dialog_content)).getText().toString());
    }

    @Test
    public void startUpUpdateDownloadsAndInstalls() throws Exception {
        loggedIn();
        server.publishVersion(101, "1.0.1", false, "新的核销页");
        Context app = RuntimeEnvironment.getApplication();
        // Registers an activity that accepts APK views so the install intent resolves in the test
        // package manager.
        ComponentName installer = new ComponentName("android.installer", "android.installer.Install");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addDataType("application/vnd.android.package-archive");
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        MainActivity main = main();
        Dialog update = dialog();
        assertTrue(update.isShowing());
        // Launching the main screen a second time must not show a new dialog; the first stays
        // current.
        main();
        assertEquals(update, dialog());
        // Tapping update shows the download progress bar.
        click(update.getWindow().getDecorView(), R.id.pop_update_dialog_update);
        assertEquals(View.VISIBLE, update.findViewById(R.id.progress_bar_download).getVisibility());
        idle(1500);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertNotNull(install);
        // The install intent serves the APK through the app's file provider authority.
        assertEquals("com.renrevik.business.fileProvider", install.getData().getAuthority());
        assertFalse(update.isShowing());
        // The dialog closes once the download is done, with the bar at 100.
        assertEquals(100, ((NumberProgressBar) update.findViewById(R.id.progress_bar_download)).getProgress());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification was posted on a channel that exists.
        assertNotNull(nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId()));
        File apkFile = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), app.getPackageName() + ".apk");
        // The saved file is a zip whose version.txt carries versionCode=101, proving the published
        // build is what was downloaded.
        try (ZipFile zip = new ZipFile(apkFile)) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes()).contains("versionCode=101"));
        }
    }

    @Test
    public void cancelAccountNeedsAgreementThenSendsCode() throws Exception {
        loggedIn();
        AccountSafeActivity safe = launch(AccountSafeActivity.class, new Intent());
        click(safe.getWindow().getDecorView(), R.id.rl_cancel_account);
        CancelAccountActivity c = follow(nextStarted());
        View root = c.getWindow().getDecorView();
        // Without ticking the agreement, next only toasts and opens no dialog.
        click(root, R.id.btn_cancel_account_next);
        assertEquals(str(R.string.cancel_account_tip_toast), toast());
        assertNull(dialog());
        click(root, R.id.img_cancel_account_protocol);
        click(root, R.id.btn_cancel_account_next);
        // After ticking it, confirming the dialog sends a code to the phone and opens the apply
        // step.
        sure();
        idle(800);
        assertNotNull(server.lastCloseAccountCode(PHONE));
        assertEquals(ApplyCancelAccountActivity.class.getName(), started());
    }

    /**
     * Has the server send a close-account code before opening the apply screen, so a code exists
     * to read back.
     */
    private static ApplyCancelAccountActivity applyStep() throws Exception {
        loggedIn();
        call(ApiUrl.sendCloseAccountSmsCode, "cellPhone", PHONE);
        return launch(ApplyCancelAccountActivity.class, new Intent());
    }

    @Test
    public void applyCancelClosesAccountAndLogsOut() throws Exception {
        ApplyCancelAccountActivity a = applyStep();
        View root = a.getWindow().getDecorView();
        TextView resend = a.findViewById(R.id.tv_cancel_account_time);
        EditText code = a.findViewById(R.id.et_cancel_account_code);
        assertEquals(PHONE, text(a, R.id.tv_cancel_account_phone));
        // The resend countdown starts at 59 seconds with the button disabled.
        assertEquals("59s后重新获取", resend.getText().toString());
        assertFalse(resend.isEnabled());
        // After 60 seconds the countdown has ended and the label invites a resend.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", resend.getText().toString());
        String first = server.lastCloseAccountCode(PHONE);
        resend.performClick();
        idle(300);
        assertFalse(resend.isEnabled());
        // Resending disables the button again and issues a different code.
        assertNotEquals(first, server.lastCloseAccountCode(PHONE));
        click(root, R.id.btn_apply_cancel_account);
        // Applying with an empty code only toasts.
        assertEquals(str(R.string.input_code), toast());
        code.setText("12345");
        // A wrong five-character code keeps apply disabled, while the code the server sent enables
        // it.
        assertFalse(a.findViewById(R.id.btn_apply_cancel_account).isEnabled());
        code.setText(server.lastCloseAccountCode(PHONE));
        assertTrue(a.findViewById(R.id.btn_apply_cancel_account).isEnabled());
        click(root, R.id.btn_apply_cancel_account);
        idle(800);
        assertEquals("账号注销成功", toast());
        assertFalse(Utils.isLogin());
        assertTrue(server.isAccountClosed(PHONE));
        // After closing the account, signing in again with the same password is refused as a
        // cancelled account.
        LoginActivity login = follow(nextStarted());
        View l = login.getWindow().getDecorView();
        click(l, R.id.ll_account_login);
        ((EditText) login.findViewById(R.id.et_account_phone_number)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_account_pw)).setText("demo1234");
        click(l, R.id.img_cb_login_protocol);
        click(l, R.id.tv_login_btn);
        idle(800);
        assertEquals("该账号已注销", toast());
        assertFalse(Utils.isLogin());
    }

    @Test
    public void forcedUpdateOffersOnlyQuit() throws Exception {
        loggedIn();
        server.publishVersion(101, "1.0.1", true, "必须更新");
        main();
        View d = dialog().getWindow().getDecorView();
        // A forced update turns cancel into quit and hides the skip option; quitting kills the
        // process.
        assertEquals(str(R.string.version_quit_text), ((TextView) d.findViewById(R.id.pop_update_dialog_cancel)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.show_next_time_layout).getVisibility());
        click(d, R.id.pop_update_dialog_cancel);
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        loggedIn();
        server.publishVersion(101, "1.0.1", false, "可选更新");
        main();
        Dialog first = dialog();
        // Ticks skip-this-version before cancelling the dialog.
        click(first.getWindow().getDecorView(), R.id.show_next_time_layout);
        click(first.getWindow().getDecorView(), R.id.pop_update_dialog_cancel);
        assertFalse(first.isShowing());
        // Resetting has_show_update lets the next launch check again; with 101 skipped no new
        // dialog appears, so dialog() still returns the old one.
        AppApplication.has_show_update = false;
        main();
        assertEquals(first, dialog());
        // A newer version 102 is offered even though 101 was skipped.
        server.publishVersion(102, "1.0.2", false, "又一版");
        AppApplication.has_show_update = false;
        main();
        assertNotEquals(first, dialog());
    }

    @Test
    public void wrongCloseAccountCodeIsRefused() throws Exception {
        ApplyCancelAccountActivity a = applyStep();
        String real = server.lastCloseAccountCode(PHONE);
        ((EditText) a.findViewById(R.id.et_cancel_account_code)).setText(real.charAt(0) == '1' ? "2" + real.substring(1) : "1" + real.substring(1));
        click(a.getWindow().getDecorView(), R.id.btn_apply_cancel_account);
        idle(800);
        assertEquals("验证码错误", toast());
        // A refused code leaves the session logged in, the account open and the sent code
        // unchanged.
        assertTrue(Utils.isLogin());
        assertFalse(server.isAccountClosed(PHONE));
        assertEquals(real, server.lastCloseAccountCode(PHONE));
    }
}
