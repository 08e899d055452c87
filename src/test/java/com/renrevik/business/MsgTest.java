/*
 * Drives the merchant app's message features under Robolectric, with the shared fake server from
 * AppTest injecting IM messages, notices and account flags. The helpers at the bottom walk the
 * real screens from splash through login and store choice to the main screen and its message tab.
 * Most tests run toMain, then imUp to start the IM login service that the store choice queued,
 * then msgTab, because the conversation checks wait on IM being logged in as m0001. Screens are
 * read through texts, which joins visible labels with "|", so a check such as "A|B" means B is the
 * next visible label after A.
 */
package com.renrevik.business;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.SplashActivity;
import com.renrevik.business.main.base.MyService;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.hx.service.HMSPushService;
import com.renrevik.business.main.msg.ChatActivity;
import com.renrevik.business.main.msg.OrderMsgActivity;
import com.renrevik.business.main.msg.SystemMsgActivity;
import com.renrevik.business.main.sign.ui.LoginActivity;
import com.renrevik.business.main.sign.ui.MerchantSelectActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the message centre, the notice lists, IM login, chat and new-message notices. */
public class MsgTest extends AppTest {

    @Test
    public void messageCentreShowsBannerRowsAndConversationsAndDeleteAsksFirst() throws Exception {
        MainActivity main = toMain();
        // IM is logged in before the server sends here, unlike
        // choosingMerchantLogsIntoImAndLoadsConversations, where the message is sent before any
        // login.
        imUp();
        server.imSend("kefu01", "m0001", "您好，有什么可以帮您？");
        // Notifications are switched off before the tab opens, which is the state in which the
        // open-notifications banner ll_notify_open is expected to show.
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        View msg = msgTab(main);
        // The "(1)" after the display name is the unread count for the single message sent above.
        until(() -> texts(msg).contains("平台客服 (1)|您好，有什么可以帮您？"));
        assertTrue(msg.findViewById(R.id.ll_notify_open).isShown());
        click(msg, R.id.tv_open_notify);
        // The banner's link starts the system notification-settings screen, while img_del_notify
        // hides the banner in place without leaving the tab.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted().getAction());
        click(msg, R.id.img_del_notify);
        assertFalse(msg.findViewById(R.id.ll_notify_open).isShown());
        click(msg, R.id.ll_msg_system);
        assertEquals(SystemMsgActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(msg, R.id.ll_order_system);
        assertEquals(OrderMsgActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A long press on the first conversation row only asks; the row disappears, and the SDK no
        // longer returns a kefu01 conversation, only after tv_sure is tapped.
        list(msg).getChildAt(0).performLongClick();
        View ask = dialog().getWindow().getDecorView();
        assertTrue(texts(ask).contains("确定要删除该会话吗？"));
        click(ask, R.id.tv_sure);
        // Gives the deletion and the list refresh time to run before the screen and the SDK are
        // checked.
        idle(200);
        assertFalse(texts(msg).contains("平台客服"));
        assertNull(EMClient.getInstance().chatManager().getConversation("kefu01"));
    }

    @Test
    public void agentOperatedAccountSeesNoticeInsteadOfConversations() throws Exception {
        MainActivity main = toMain();
        // The agent-operate flag is set after main is up but before the tab opens, so the tab
        // shows tv_agency_operations in place of the conversation frame fl_msg.
        server.setAgentOperate("13800000001", true);
        View msg = msgTab(main);
        assertTrue(msg.findViewById(R.id.tv_agency_operations).isShown());
        assertFalse(msg.findViewById(R.id.fl_msg).isShown());
    }

    @Test
    public void systemAndOrderNoticesFilterByTypeAndPage() throws Exception {
        // Type "1" notices feed only the order list: the system list must show none of the "新订单"
        // titles, while the order list shows the newest, 25, on its first page.
        for (int i = 1; i <= 25; i++) server.addNotice("M0001", "1", "新订单" + i, "订单" + i);
        View msg = msgTab(toMain());
        click(msg, R.id.ll_msg_system);
        SystemMsgActivity system = follow(nextStarted());
        idle(1000);
        String shown = texts(system.getWindow().getDecorView());
        assertTrue(shown.startsWith("系统消息|"));
        assertTrue(shown.contains("商品审核结果") && shown.contains("平台公告"));
        assertFalse(shown.contains("新订单"));

        click(msg, R.id.ll_order_system);
        OrderMsgActivity order = follow(nextStarted());
        idle(1000);
        RecyclerView rows = order.findViewById(R.id.rv_system_msg);
        // The first page holds 20 of the 25 order notices; 27 below is the row count expected once
        // the next page has landed.
        assertEquals(20, rows.getAdapter().getItemCount());
        assertTrue(texts(order.getWindow().getDecorView()).contains("新订单25|订单25"));
        // As its use here and in the goods test shows, this makes a next-page request to that path
        // fail and expects a later pull to bring the list to the given count.
        nextPageAfterAFailure(order.findViewById(R.id.srl_msg), rows, "/merchant/qddMerchantNotice/getList", 27);

        // These 25 type "0" notices arrive while the system list is already open, so autoRefresh
        // has to reload its first page before the paging check can reach 27 rows.
        for (int i = 1; i <= 25; i++) server.addNotice("M0001", "0", "公告" + i, "内容" + i);
        SmartRefreshLayout srl = system.findViewById(R.id.srl_msg);
        srl.autoRefresh();
        idle(1500);
        nextPageAfterAFailure(srl, system.findViewById(R.id.rv_system_msg), "/merchant/qddMerchantNotice/getList", 27);
    }

    @Test
    public void noticeListWithNothingShowsEmptyView() throws Exception {
        // login() stops at store selection and no store is chosen, so the order list opened
        // directly has nothing and shows ll_empty in place of the refresh layout.
        login();
        OrderMsgActivity order = launch(OrderMsgActivity.class, new Intent());
        idle(1000);
        assertTrue(order.findViewById(R.id.ll_empty).isShown());
        assertFalse(order.findViewById(R.id.srl_msg).isShown());
    }

    @Test
    public void chatSendsTextShowsReplyAndBackRefreshesList() throws Exception {
        MainActivity main = toMain();
        imUp();
        server.imSend("kefu01", "m0001", "您好");
        View msg = msgTab(main);
        until(() -> texts(msg).contains("您好"));
        // The tapped row passes the conversation id as the "conversationId" extra, while the chat
        // title shows the display name 平台客服, not kefu01.
        list(msg).getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals("kefu01", open.getStringExtra("conversationId"));
        ChatActivity chat = follow(open);
        View screen = chat.getWindow().getDecorView();
        assertEquals("平台客服", ((TextView) chat.findViewById(R.id.tv_title_name)).getText().toString());

        send(screen, "我想咨询订单");
        EMConversation c = EMClient.getInstance().chatManager().getConversation("kefu01");
        // Sending completes asynchronously, so the attributes are read only after the last message
        // reaches SUCCESS; they carry the store's IM id, nickname and logo and the peer's id.
        until(() -> c.getLastMessage().status() == EMMessage.Status.SUCCESS);
        EMMessage sent = c.getLastMessage();
        assertEquals("m0001", sent.getStringAttribute("FromHXId"));
        assertEquals("演示小馆", sent.getStringAttribute("FromNickName"));
        assertEquals("https://res.vendorapp.example/logo/m0001.png", sent.getStringAttribute("FromHeadUrl"));
        assertEquals("kefu01", sent.getStringAttribute("ToHXId"));

        server.imSend("kefu01", "m0001", "好的，请稍等");
        // Chat text runs in message order, so the sent question comes directly before the reply.
        until(() -> texts(screen).contains("我想咨询订单|好的，请稍等"));
        send(screen, "谢谢");
        idle(200);
        // The list behind the chat is not updated while the chat is open; only after onBackPressed
        // does the row show "谢谢", with no unread count, since the message is the store's own.
        assertFalse(texts(msg).contains("谢谢"));
        chat.onBackPressed();
        idle(200);
        assertTrue(texts(msg).contains("平台客服|谢谢"));
    }

    @Test
    public void choosingMerchantLogsIntoImAndLoadsConversations() throws Exception {
        // The message is sent before a store is chosen, so it waits on the server until IM logs
        // in.
        server.imSend("kefu01", "m0001", "离线时的消息");
        MainActivity main = toMain();
        // peekNextStartedService leaves the service intent queued, so imUp can still take it with
        // getNextStartedService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("m0001", service.getStringExtra("easeMobId"));
        assertEquals("im0001pwd", service.getStringExtra("easeMobPwd"));
        imUp();
        View msg = msgTab(main);
        until(() -> texts(msg).contains("平台客服|离线时的消息"));
        // After login the app registers a push token for m0001 with the IM server.
        until(() -> server.imPushTokenOf("m0001") != null);
    }

    @Test
    public void wrongImPasswordFailsThreeTimesThenLogsOut() throws Exception {
        MainActivity main = toMain();
        // getNextStartedService removes the queued intent; the copy is given a wrong password and
        // started directly, and three failed logins end the app and IM login and reopen login.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.putExtra("easeMobPwd", "wrong");
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        until(main::isFinishing);
        assertEquals(3, server.imFailedLogins("m0001"));
        assertFalse(Utils.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void serverDisconnectLogsOutAsExpired() throws Exception {
        MainActivity main = toMain();
        imUp();
        // A server disconnect with code 217 is expected to log out both the app and IM, with a
        // toast and a return to login.
        server.imKick("m0001", 217);
        until(main::isFinishing);
        assertEquals("登录状态已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.isLogin());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newMessagesNotifyPerBodyTypeAndRecallLeavesNotice() throws Exception {
        MainActivity main = toMain();
        imUp();
        // Each body type gets one notification; non-text bodies show a bracketed label, and the
        // labels are compared with containsAll because the notification order is not fixed.
        server.imSend("kefu01", "m0001", "txt", "在吗");
        server.imSend("kefu01", "m0001", "image", "a.png");
        server.imSend("kefu01", "m0001", "video", "v.mp4");
        server.imSend("kefu01", "m0001", "file", "f.pdf");
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        until(() -> shadowOf(nm).getAllNotifications().size() == 4);
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertEquals("平台客服", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("在吗", "[图片]", "[语音]", "[文件]")));

        // imSend returns the message id; recalling it replaces the message in place with a text
        // notice flagged message_recall that keeps the sender's FromHXId.
        String id = server.imSend("kefu01", "m0001", "说错了");
        EMConversation c = EMClient.getInstance().chatManager().getConversation("kefu01");
        until(() -> c.getLastMessage().getMsgId().equals(id));
        server.imRecall(id);
        until(() -> c.getLastMessage().getBooleanAttribute("message_recall", false));
        assertEquals("对方撤回了一条消息", ((EMTextMessageBody) c.getLastMessage().getBody()).getMessage());
        assertEquals("kefu01", c.getLastMessage().getStringAttribute("FromHXId"));

        // After onDestroy, a new message still reaches the conversation but no further
        // notification is posted, as the count comparison below shows.
        ReflectionHelpers.callInstanceMethod(main, "onDestroy"); // closing main ends the notifications
        int before = shadowOf(nm).getAllNotifications().size();
        String later = server.imSend("kefu01", "m0001", "还在吗");
        until(() -> c.getLastMessage().getMsgId().equals(later));
        // Gives any notification time to be posted before the counts are compared.
        idle(200);
        assertEquals(before, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void headsetPlugToastsAndHuaweiTokenReachesImService() throws Exception {
        toMain();
        imUp();
        // Both extras set to 1 produce the toast reporting a plugged headset with a microphone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG")
                .putExtra("state", 1).putExtra("microphone", 1));
        idle(100);
        assertEquals("耳机插入: true, 有麦克风: true", ShadowToast.getTextOfLatestToast());
        // A new HMS token passed to onNewToken is expected to end up on the IM server as m0001's
        // push token.
        Robolectric.buildService(HMSPushService.class).create().get().onNewToken("hms-new-token");
        until(() -> "hms-new-token".equals(server.imPushTokenOf("m0001")));
    }

    @Test
    public void messagesFromOtherAccountsReachTheConversationList() throws Exception {
        MainActivity main = toMain();
        imUp();
        server.imSend("kefu01", "m0001", "第一条");
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // Waiting for the first notification confirms delivery before the tab opens; the second
        // sender, m0004, is then listed under its own display name.
        until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        View msg = msgTab(main);
        until(() -> texts(msg).contains("平台客服 (1)|第一条"));
        server.imSend("m0004", "m0001", "来自水果铺");
        until(() -> texts(msg).contains("邻家水果铺 (1)|来自水果铺"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Launch, log in with the demo account's password; returns the merchant choice. */
    private MerchantSelectActivity login() throws Exception {
        // consented() stands for an earlier agreement, so no consent dialog appears and the splash
        // goes on to login after idle.
        consented();
        launch(SplashActivity.class, new Intent());
        idle(1500);
        LoginActivity login = follow(nextStarted());
        View root = login.getWindow().getDecorView();
        // Switches to the password form; the protocol box is ticked before the login button is
        // tapped.
        click(root, R.id.ll_account_login);
        ((EditText) login.findViewById(R.id.et_account_phone_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_account_pw)).setText("demo1234");
        click(root, R.id.img_cb_login_protocol);
        click(root, R.id.tv_login_btn);
        idle(1500);
        MerchantSelectActivity select = follow(nextStarted());
        idle(1000);
        return select;
    }

    /** ... then choose store M0001 (which starts the IM login service) and open the main screen. */
    private MainActivity toMain() throws Exception {
        RecyclerView stores = login().findViewById(R.id.rv_merchant);
        // The first store row is M0001; tapping it queues the IM login service intent that imUp
        // later runs.
        stores.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1000);
        MainActivity main = follow(nextStarted());
        idle(1000);
        return main;
    }

    /** Runs the IM login service the merchant choice started, until IM is logged in. */
    private static void imUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService takes the queued intent off the queue, so one store choice
        // supports one imUp run.
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        until(() -> "m0001".equals(EMClient.getInstance().getCurrentUser()));
    }

    private static View msgTab(MainActivity main) throws Exception {
        click(main.getWindow().getDecorView(), R.id.msg_tab);
        idle(1000);
        // The root view is returned so texts covers the whole window, banner included.
        return main.findViewById(R.id.fl_msg).getRootView();
    }

    private static RecyclerView list(View msg) {
        // The conversation list is taken to be the first child of fl_msg.
        return (RecyclerView) ((ViewGroup) msg.findViewById(R.id.fl_msg)).getChildAt(0);
    }

    private static void send(View chat, String text) {
        List<View> all = new ArrayList<>();
        collect(chat, all);
        // Fills every EditText and then taps every button labelled 发送, so it expects one message
        // input on the chat screen.
        for (View v : all) if (v instanceof EditText) ((EditText) v).setText(text);
        for (View v : all) if (v instanceof Button && "发送".contentEquals(((Button) v).getText())) v.performClick();
    }

    /** The texts on screen, in layout order, joined with "|". */
    private static String texts(View root) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        StringBuilder sb = new StringBuilder();
        for (View v : all) {
            // EditTexts are left out so typed drafts do not count, hidden and empty labels are
            // skipped, and every label, the last included, is followed by "|".
            if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && ((TextView) v).length() > 0) {
                sb.append(((TextView) v).getText()).append('|');
            }
        }
        return sb.toString();
    }

    private static void collect(View v, List<View> out) {
        // Depth-first with the parent before its children, which gives the layout order texts
        // relies on.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
