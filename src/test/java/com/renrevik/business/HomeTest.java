/*
 * Robolectric tests that drive the main screen, its home board, the coupon write-off screens and
 * the write-off record list through their real views, checked against the backend reached through
 * the inherited server field and call helper. Each test signs in, launches an activity, waits with
 * idle, then clicks views and reads TextViews, dialogs, toasts or started intents. Tests that
 * check which screen a click opens call drainStarted first, so nextStarted returns only intents
 * caused by the later clicks. The helpers at the end read the fragment manager, reach the calendar
 * widget's private fields by reflection and query the server's write-off records for a day range.
 */
package com.renrevik.business;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevik.business.calendar.CalendarPicker;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.bean.MainTab;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.dialog.CommonOkDialog;
import com.renrevik.business.main.base.dialog.CommonOneBtnDialog;
import com.renrevik.business.main.base.dialog.CommonTwoBtnClickDialog;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.me.ui.GoodsManageActivity;
import com.renrevik.business.main.home.ui.CodeWriteOffActivity;
import com.renrevik.business.main.home.ui.ScanCodeWriteOffActivity;
import com.renrevik.business.main.home.ui.WriteOffRecordActivity;
import com.renrevik.business.main.msg.MsgFragment;
import com.renrevik.business.main.me.UserFragment;
import com.renrevik.business.main.sign.ui.LoginActivity;
import com.renrevik.business.main.sign.ui.MerchantSelectActivity;
import com.renrevik.business.main.sign.ui.SettledTypeActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: main tabs, home board and shortcuts, coupon write-off typed and scanned, write-off records. */
public class HomeTest extends AppTest {
    /**
     * One day in milliseconds (86,400,000), used to move System.currentTimeMillis by whole days in
     * the date-range tests and in records.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void tabsAddEachFragmentOnceThenHideOrShowIt() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        // setup runs create, start and resume; the controller is kept so a new intent can be
        // delivered to the same activity later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = c.get();
        idle(500);
        View root = main.getWindow().getDecorView();
        click(root, R.id.msg_tab);
        assertShown(main, MsgFragment.class);
        click(root, R.id.me_tab);
        assertShown(main, UserFragment.class);
        // The home fragment is captured before switching back so assertSame can prove the home tab
        // reuses that instance instead of adding a new one.
        Fragment home = main.mHomeFragment;
        click(root, R.id.home_tab);
        assertShown(main, home.getClass());
        assertSame(home, main.mHomeFragment);
        // A sticky MainTab event on the bus also switches tabs; as the next assertion shows,
        // position 1 is the messages tab.
        RxBus.getDefault().postSticky(new MainTab(1));
        assertShown(main, MsgFragment.class);
        // A new intent carrying EXTRA_TAB_POSITION 2 must land on the me tab without recreating
        // the activity.
        c.newIntent(new Intent().putExtra(MainActivity.EXTRA_TAB_POSITION, 2));
        assertShown(main, UserFragment.class);
        // After all the switches the tab container holds exactly three fragments, so each tab was
        // added once and later switches only hid or showed it.
        assertEquals(3, tabFragments(main));
    }

    @Test
    public void homeBoardShowsTheStoreAndRefreshes() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(1000);
        View home = main.mHomeFragment.getView();
        // The expected figures are the server's data for merchant M0001; for this account the
        // review-progress strip stays hidden.
        assertEquals("演示小馆", text(home, R.id.tv_merchant_name));
        assertEquals(View.GONE, home.findViewById(R.id.ll_review_progress).getVisibility());
        assertEquals("2", text(home, R.id.tv_number_of_orders));
        assertEquals("117.90", text(home, R.id.tv_payment_amount));
        assertEquals("3", text(home, R.id.tv_number_of_visitors));
        assertEquals("5", text(home, R.id.tv_number_of_goods_pass));
        assertEquals("1", text(home, R.id.tv_number_of_goods_refuse));
        assertEquals("2", text(home, R.id.tv_number_of_goods_draft));
        // The permission string stored at sign-in must end with the two coupon-code permissions.
        assertTrue(Utils.getPermissions().endsWith("couponCode:verification,couponCode,"));

        // Deleting draft good 6 at the backend and pulling to refresh must drop the draft count
        // from 2 to 1, proving the refresh reads the board again.
        call(ApiUrl.deleteGoodDraftRequest, "goodId", "6");
        refresh(home);
        assertEquals("1", text(home, R.id.tv_number_of_goods_draft));

        // The today-overview label opens a one-button dialog whose text is the
        // today_overview_content string.
        click(home, R.id.tv_today_overview);
        assertTrue(dialog() instanceof CommonOkDialog);
        assertEquals(main.getString(R.string.today_overview_content), text(dialog(), R.id.tv_common_one_btn_title));
    }

    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(1000);
        View home = main.mHomeFragment.getView();
        // Clears intents started during launch so each nextStarted below returns the screen opened
        // by the click just before it.
        drainStarted();
        click(home, R.id.ll_commodity_management);
        assertEquals(GoodsManageActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home, R.id.ll_code_input_write_off);
        assertEquals(CodeWriteOffActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home, R.id.ll_write_off_record);
        assertEquals(WriteOffRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home, R.id.tv_merchant_name);
        Intent select = nextStarted();
        assertEquals(MerchantSelectActivity.class.getName(), select.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is absent, so reading 1 proves the home
        // screen set from on the store-picker intent.
        assertEquals(1, select.getIntExtra("from", 0));
        // The message icon switches to the messages tab inside MainActivity rather than starting a
        // screen.
        click(home, R.id.img_home_msg);
        assertShown(main, MsgFragment.class);

        // With only couponCode left in the permissions, the publish-goods shortcut must refuse
        // with the no-permission toast and start nothing.
        Utils.setPermissions("couponCode,");
        click(home, R.id.ll_publish_goods);
        assertEquals("您暂无权限，请联系店铺管理员", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void typedCodeIsVerified() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        CodeWriteOffActivity a = launch(CodeWriteOffActivity.class, new Intent());
        View root = a.getWindow().getDecorView();
        TextView button = root.findViewById(R.id.tv_verification_code);
        // The verify button starts disabled while the code field is empty.
        assertFalse(button.isEnabled());
        ((TextView) root.findViewById(R.id.et_write_off_code)).setText(" 100000000001 ");
        // Text with spaces around the code is enough to enable it.
        assertTrue(button.isEnabled());
        button.performClick();
        idle(1000);
        assertTrue(dialog() instanceof CommonOneBtnDialog);
        assertEquals(a.getString(R.string.verification_success), text(dialog(), R.id.tv_common_one_btn_title));
        // Today's write-off count at the server reaches 2; the record-list test sees 1 before any
        // verification.
        assertEquals(2, records("0~0").getInt("totalCount"));

        // Even with only couponCode as permission, the title-bar link opens the write-off records.
        Utils.setPermissions("couponCode,");
        drainStarted();
        click(root, R.id.tv_right_name);
        assertEquals(WriteOffRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void scannedCodeIsVerified() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        // Camera permission is granted up front so the scan shortcut goes straight on, unlike
        // deniedCameraShowsTheToast where the request is answered with a denial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(1000);
        drainStarted();
        click(main.mHomeFragment.getView(), R.id.ll_code_scanning_write_off);
        ScanCodeWriteOffActivity scan = follow(nextStarted());
        ShadowActivity shadow = shadowOf(scan);
        // The scan screen starts the barcode capture activity for a result; the test answers it
        // with RESULT_OK and a SCAN_RESULT code not yet verified.
        Intent scanner = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());
        shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "100000000002"));
        idle(1000);
        assertEquals(scan.getString(R.string.verification_success), text(dialog(), R.id.tv_common_one_btn_title));
        // Confirming the success dialog must finish the scan screen.
        click(dialog().getWindow().getDecorView(), R.id.tv_ok_dialog);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void recordsListTodayPageByPage() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        WriteOffRecordActivity a = launch(WriteOffRecordActivity.class, new Intent());
        idle(1000);
        View root = a.getWindow().getDecorView();
        // The record screen opens on today's range.
        assertEquals("今天", text(root, R.id.tv_select_time));
        assertEquals("共计核销1笔", text(root, R.id.tv_record_all_num));
        RecyclerView rv = root.findViewById(R.id.rv_record);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The RecyclerView has no parent to lay it out here, so it is measured and laid out by
        // hand before getChildAt can return a bound row.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals("核销编号：100000000003", text(rv.getChildAt(0), R.id.tv_write_off_no));

        SmartRefreshLayout srl = root.findViewById(R.id.srl_record);
        // With a single record on page one, loading more adds nothing: the count stays 1 and the
        // footer's first child shows the no-more-data text.
        srl.autoLoadMore();
        idle(1500);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("没有更多数据了", ((TextView) ((ViewGroup) root.findViewById(R.id.mfv_record)).getChildAt(0)).getText().toString());

        // Buying and verifying eleven more codes gives 12 of today's records, enough for a second
        // page; the inherited nextPageAfterAFailure then checks paging against the page-list path.
        for (int i = 0; i < 11; i++) call(ApiUrl.verifyCode, "verifyCode", server.buy(1));
        srl.autoRefresh();
        idle(1500);
        nextPageAfterAFailure(srl, rv, "/order/QddOrderVerify/getOrderVerifyPageList", 12);
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test
    public void messagesTabNeedsLoginAndBackTwiceWithinTwoSecondsEnds() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(500);
        String token = Utils.getToken();
        // An empty token counts as logged out, so the messages tab opens login and the home
        // fragment stays shown.
        Utils.setToken("");
        drainStarted();
        click(main.getWindow().getDecorView(), R.id.msg_tab);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertShown(main, main.mHomeFragment.getClass());
        Utils.setToken(token); // logged in, the same tap opens the messages
        click(main.getWindow().getDecorView(), R.id.msg_tab);
        assertShown(main, MsgFragment.class);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 seconds lets the two-second window lapse, so the next press starts over with
        // the toast instead of exiting.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // The toast record is reset so the next assertion sees a toast shown by the second press,
        // not the one from the first.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // This security manager allows every permission but turns System.exit into a
        // SecurityException carrying the status, so the test sees the exit call without the JVM
        // stopping.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A third press inside the two-second window must call exit with status 0.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if onKeyDown returned without calling exit.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restoring the previous manager in finally lets the rest of the run exit normally
            // even if the assertion fails.
            System.setSecurityManager(old);
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        }
        // The activity must also be finishing after the exit call.
        assertTrue(main.isFinishing());
    }

    @Test
    public void onboardingStripFollowsTheApproveStatus() throws Exception {
        // This account has no merchant id and starts out rejected, so the review strip shows the
        // reject text and the reason opens in a dialog.
        signIn("13800000003", "test12345", null);
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(1000);
        View home = main.mHomeFragment.getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_review_progress).getVisibility());
        assertEquals(main.getString(R.string.audit_reject), text(home, R.id.tv_findings_of_audit));
        click(home, R.id.ll_findings_of_audit);
        assertEquals("营业执照照片不清晰，请重新上传", text(dialog(), R.id.tv_common_one_btn_title));

        // setApproveStatus walks the account through the states: 1 reads as in review with editing
        // disabled, 0 as to be completed, 2 hides the strip and opens the store picker.
        server.setApproveStatus("13800000003", 1, null);
        refresh(home);
        assertEquals(main.getString(R.string.audit_ing), text(home, R.id.tv_findings_of_audit));
        assertFalse(home.findViewById(R.id.tv_to_edit_data).isEnabled());
        server.setApproveStatus("13800000003", 0, null);
        refresh(home);
        assertEquals(main.getString(R.string.to_be_completed), text(home, R.id.tv_fill_in_info_status));
        assertEquals(View.GONE, home.findViewById(R.id.tv_findings_of_audit).getVisibility());
        drainStarted();
        server.setApproveStatus("13800000003", 2, null);
        refresh(home);
        assertEquals(View.GONE, home.findViewById(R.id.ll_review_progress).getVisibility());
        assertEquals(MerchantSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void frozenAccountDialogLogsOut() throws Exception {
        signIn("13800000004", "test12345", null);
        launch(MainActivity.class, new Intent());
        idle(1000);
        // Signing in as this account brings up the frozen-account dialog, whose title ends with
        // the freeze reason.
        assertTrue(dialog() instanceof CommonTwoBtnClickDialog);
        assertTrue(text(dialog(), R.id.tv_common_title).endsWith("冻结原因：经营资质过期"));
        drainStarted();
        // Cancel on that dialog logs out and opens login.
        click(dialog().getWindow().getDecorView(), R.id.tv_cancel);
        assertFalse(Utils.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void checkStatusGatesEachShortcut() throws Exception {
        signIn("13800000003", "test12345", null);
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(1000);
        drainStarted();
        // For this unapproved account the write-off shortcut asks to join, and confirming opens
        // the settle-type screen.
        click(main.mHomeFragment.getView(), R.id.ll_code_input_write_off);
        assertTrue(dialog() instanceof CommonTwoBtnDialog);
        assertEquals(main.getString(R.string.join_tip), text(dialog(), R.id.tv_common_title));
        click(dialog().getWindow().getDecorView(), R.id.tv_sure);
        assertEquals(SettledTypeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // setStatus values go straight to checkStatus; each of the first three combinations gives
        // its own refusal toast, and only true, true, 2, 0 passes.
        Utils.setStatus(false, false, 1, 2);
        assertFalse(Utils.checkStatus(main));
        assertEquals("您的资料正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
        Utils.setStatus(true, false, 2, 3);
        assertFalse(Utils.checkStatus(main));
        assertEquals("店铺未审核通过，请先去pc端编辑店铺信息！", ShadowToast.getTextOfLatestToast());
        Utils.setStatus(true, false, 2, 4);
        assertFalse(Utils.checkStatus(main));
        assertEquals("店铺已被冻结，请联系所属招商！", ShadowToast.getTextOfLatestToast());
        Utils.setStatus(true, true, 2, 0);
        assertTrue(Utils.checkStatus(main));
    }

    @Test
    public void usedOrForeignCodeShowsTheServersReason() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        CodeWriteOffActivity a = launch(CodeWriteOffActivity.class, new Intent());
        View root = a.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.et_write_off_code)).setText("100000000003");
        click(root, R.id.tv_verification_code);
        idle(1000);
        assertTrue(text(dialog(), R.id.tv_common_one_btn_title).startsWith("该核销码已核销"));
        ((TextView) root.findViewById(R.id.et_write_off_code)).setText("200000000001");
        click(root, R.id.tv_verification_code);
        idle(1000);
        // A code from another store is refused with the server's own message.
        assertEquals("非本店订单，不能核销", text(dialog(), R.id.tv_common_one_btn_title));
        // Neither refusal adds a record: today's count stays 1.
        assertEquals(1, records("0~0").getInt("totalCount"));
    }

    @Test
    public void deniedCameraShowsTheToast() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        MainActivity main = launch(MainActivity.class, new Intent());
        idle(1000);
        drainStarted();
        click(main.mHomeFragment.getView(), R.id.ll_code_scanning_write_off);
        // Idling lets the camera permission request go out before the shadow is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, req.requestedPermissions[0]);
        // The denial is delivered straight to onRequestPermissionsResult with the request's own
        // code and permission list.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(200);
        assertEquals("没有相机权限，请打开后重试", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void pickedDateRangeFiltersTheRecords() throws Exception {
        signIn("13800000001", "demo1234", "M0001");
        WriteOffRecordActivity a = launch(WriteOffRecordActivity.class, new Intent());
        idle(1000);
        View root = a.getWindow().getDecorView();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // Picks the last five days, from five days ago through today.
        pickRange(root, now - 5 * DAY, now);
        // A two-day pick shows as start~end, both in yyyy-MM-dd.
        assertEquals(f.format(new Date(now - 5 * DAY)) + "~" + f.format(new Date(now)), text(root, R.id.tv_select_time));
        // Two write-offs fall in that range.
        assertEquals("共计核销2笔", text(root, R.id.tv_record_all_num));
        // End 0 taps only the start day, so the label shows one date; that day ten days back has
        // no records, and the empty view replaces the list.
        pickRange(root, now - 10 * DAY, 0);
        assertEquals(f.format(new Date(now - 10 * DAY)), text(root, R.id.tv_select_time));
        assertEquals("共计核销0笔", text(root, R.id.tv_record_all_num));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.srl_record).getVisibility());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Opens the picker, taps the start day (and the end day unless 0) and confirms. */
    private static void pickRange(View root, long start, long end) throws Exception {
        click(root, R.id.ll_select_time);
        Dialog d = dialog();
        assertTrue(d instanceof CalendarPicker);
        CalendarView cv = d.findViewById(R.id.cv_calendar);
        tapDay(cv, start);
        // An end of 0 leaves a one-day range.
        if (end != 0) tapDay(cv, end);
        click(d.getWindow().getDecorView(), R.id.tv_calendar_ok);
        // Waits for the list to reload for the new range before callers read it.
        idle(1000);
    }

    /** What a tap on a day of the CalendarView's month page reports. */
    private static void tapDay(CalendarView cv, long day) throws Exception {
        // The platform CalendarView keeps its day picker behind a private delegate; reaching the
        // delegate's day-selected listener lets the test fire a day tap without screen
        // coordinates.
        Object delegate = field(cv, "mDelegate");
        Object listener = field(delegate, "mOnDaySelectedListener");
        // The listener takes an android.icu Calendar, so the millis are wrapped in one.
        android.icu.util.Calendar c = android.icu.util.Calendar.getInstance();
        c.setTimeInMillis(day);
        // DayPickerView is a hidden platform class, so it is looked up by name to match the method
        // signature.
        Method m = listener.getClass().getMethod("onDaySelected", Class.forName("android.widget.DayPickerView"), android.icu.util.Calendar.class);
        // setAccessible lets invoke work even when the listener's class is not public.
        m.setAccessible(true);
        m.invoke(listener, field(delegate, "mDayPickerView"), c);
    }

    /**
     * Reads the named field from o's class or the nearest superclass that declares it, ignoring
     * access; throws NoSuchFieldException when no class in the chain has it.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                // getDeclaredField sees only fields declared by that one class, hence the walk up
                // the superclass chain.
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Pulls the home board's refresh layout and waits 1.5 seconds for the reload before callers
     * read the views.
     */
    private static void refresh(View home) throws Exception {
        ((SmartRefreshLayout) home.findViewById(R.id.srl_home)).autoRefresh();
        idle(1500);
    }

    private static void assertShown(MainActivity main, Class<?> cls) {
        // Runs pending fragment transactions first so hide and show have been applied.
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Every fragment in the tab container must be visible exactly when it is an instance
            // of cls; the class name is the failure message.
            if (f.getId() == R.id.frameLayout) assertEquals(cls.getName(), cls.isInstance(f), !f.isHidden());
        }
    }

    /**
     * Counts fragments hosted in the tab container; fragments placed elsewhere are ignored.
     */
    private static int tabFragments(MainActivity main) {
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.frameLayout) n++;
        return n;
    }

    /**
     * Pops started intents until nextStarted returns null, leaving the queue empty.
     */
    private static void drainStarted() {
        while (nextStarted() != null) {
        }
    }

    /**
     * The view must exist and be a TextView; a missing id gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        // Reads from the dialog's decor view, since dialog content is not in the activity's
        // hierarchy.
        return text(d.getWindow().getDecorView(), id);
    }

    /** The server's records in a day range given as days from today ("-5~0"). */
    private static JSONObject records(String days) throws Exception {
        // For "-5~0" p is {"-5", "0"}, giving the date five days back and today's date joined as
        // yyyy-MM-dd~yyyy-MM-dd.
        String[] p = days.split("~");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String range = f.format(new Date(System.currentTimeMillis() + Long.parseLong(p[0]) * DAY)) + "~"
                + f.format(new Date(System.currentTimeMillis() + Long.parseLong(p[1]) * DAY));
        // Fetches the first page of ten with createTime as the filter; callers read totalCount,
        // which is not bounded by the page size.
        return call(ApiUrl.getOrderVerifyPageList, "pageIndex", 1, "pageSize", 10, "search", new JSONObject().put("createTime", range));
    }
}
