/*
 * Turns incoming Hyphenate chat callbacks into local notifications, vibration and tone, and
 * replaces recalled messages with locally saved recall notices. A single lazily created instance
 * serves as the SDK message listener, and removeListener detaches it. Each received batch first
 * posts a ChatList event on RxBus, then each message posts one notification through HxImHelper's
 * notifier. Notification ids come from two counters that only grow. Toast requests are delivered
 * through a Handler on the main looper; any made before the Handler exists are queued and flushed
 * when initHandler runs.
 */
package com.renrevik.business.main.hx;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hjq.toast.ToastUtils;
import com.hyphenate.EMConversationListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.manager.EaseAtMessageHelper;
import com.hyphenate.easeui.manager.EaseChatPresenter;
import com.hyphenate.easeui.manager.EaseSystemMsgManager;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.bus.ChatList;
import com.renrevik.business.main.base.bus.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 聊天内页面 Presenter
 */

public class ChatPresenter extends EaseChatPresenter {
    private static final String TAG = ChatPresenter.class.getSimpleName();

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static ChatPresenter instance = null;

    private Context appContext;

    /**
     * Next id for ordinary message notifications; it increases by one for each notification
     * posted, so successive notifications get ids 0, 1, 2 and so on.
     */
    private int notifyId = 0;
    /**
     * Next id for command-message notifications, advanced separately from notifyId.
     */
    private int cmdNotifyId = 0;

    private List<String> chatPersonIds;

    protected Handler handler;
    private static final int HANDLER_SHOW_TOAST = 0;

    /**
     * Holds toast texts requested while handler is null; initHandler drains it in insertion order
     * once a Handler exists.
     */
    Queue<String> msgQueue = new ConcurrentLinkedQueue<>();

    /**
     * 构造单例
     *
     * @return ChatPresenter
     */
    public static ChatPresenter getInstance() {
        // Checked once without the lock and again inside it, so callers that race on the first
        // call end up with a single constructed presenter.
        if (instance == null) {
            synchronized (ChatPresenter.class) {
                if (instance == null) {
                    instance = new ChatPresenter();
                }
            }
        }
        return instance;
    }

    private ChatPresenter() {
        chatPersonIds = new ArrayList<>();
        notifyId = 0;
        // Uses the application context so the presenter does not hold an Activity; the Handler is
        // bound to the main looper so toasts are shown on the UI thread.
        appContext = AppApplication.getInstance();
        initHandler(appContext.getMainLooper());
    }

    /**
     * Detaches this presenter from the chat manager, so the message callbacks below are no longer
     * delivered to it.
     */
    public void removeListener() {
        //注册消息接收监听
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    //初始化handler
    public void initHandler(Looper looper) {
        // Only HANDLER_SHOW_TOAST messages whose obj is a String produce a toast; other codes or
        // payload types are ignored.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(android.os.Message msg) {
                Object obj = msg.obj;
                switch (msg.what) {
                    case HANDLER_SHOW_TOAST:
                        if (obj instanceof String) {
                            ToastUtils.show((String) obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Flushes toasts queued while no Handler existed; because handler is assigned above,
        // showToast now posts them instead of queueing them again.
        while (! msgQueue.isEmpty()) {
            showToast(msgQueue.remove());
        }
    }

    /**
     * Posts the text to the Handler as a HANDLER_SHOW_TOAST message, or queues it when handler is
     * still null so it is not lost.
     */
    void showToast(final String message){
        Log.d(TAG, "receive invitation to join the group：" + message);
        if (handler != null) {
            android.os.Message msg = android.os.Message.obtain(handler, HANDLER_SHOW_TOAST, message);
            handler.sendMessage(msg);
        } else {
            msgQueue.add(message);
        }
    }

    public void init() {

    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Lets the base presenter process the batch before the local notifications are built.
        super.onMessageReceived(messages);

        // Posted once per batch, before any per-message work, even when the batch holds several
        // messages.
        RxBus.getDefault().postSticky(new ChatList());
        for (EMMessage emMessage : messages) {
            EMLog.d(TAG, "onMessageReceived id : " + emMessage.getMsgId());
            EMLog.d(TAG, "onMessageReceived: " + emMessage.getType());
            try {
                String displayName;
                // The FromNickName extension is preferred as the title; when it is empty the
                // sender's id is used. If the lookup throws, no notification is posted for this
                // message, but the vibration and tone step below still runs.
                if (TextUtils.isEmpty(emMessage.getStringAttribute("FromNickName"))) {
                    displayName = emMessage.getFrom();
                } else {
                    displayName = emMessage.getStringAttribute("FromNickName");
                }
                // Text bodies show their own content; the other listed body types show a fixed
                // bracketed label. A body of any other type posts no notification and leaves
                // notifyId unchanged.
                if (emMessage.getBody() instanceof EMTextMessageBody) {
                    EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                    HxImHelper.getInstance().getNotifier().notify(notifyId++, displayName, body.getMessage(), MainActivity.class);
                } else {
                    if (emMessage.getBody() instanceof EMImageMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(notifyId++, displayName, "[图片]", MainActivity.class);
                    } else if (emMessage.getBody() instanceof EMVideoMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(notifyId++, displayName, "[语音]", MainActivity.class);
                    } else if (emMessage.getBody() instanceof EMFileMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(notifyId++, displayName, "[文件]", MainActivity.class);
                    } else if (emMessage.getBody() instanceof EMCustomMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(notifyId++, displayName, "[自定义消息]", MainActivity.class);
                    }
                }

            } catch (HyphenateException e) {
                e.printStackTrace();
            }

            // Below API 26 the notifier is given null instead of the message; from API 26 on it
            // receives the message itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getNotifier().vibrateAndPlayTone(null);
            } else {
                getNotifier().vibrateAndPlayTone(emMessage);
            }

        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        super.onCmdMessageReceived(messages);
        for (EMMessage emMessage : messages) {
            EMLog.d(TAG, "onMessageReceived id : " + emMessage.getMsgId());
            EMLog.d(TAG, "onMessageReceived: " + emMessage.getType());
            try {
                String displayName;
                if (TextUtils.isEmpty(emMessage.getStringAttribute("FromNickName"))) {
                    displayName = emMessage.getFrom();
                } else {
                    displayName = emMessage.getStringAttribute("FromNickName");
                }
                if (emMessage.getBody() instanceof EMTextMessageBody) {
                    EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                    HxImHelper.getInstance().getNotifier().notify(cmdNotifyId++, displayName, body.getMessage(), MainActivity.class);
                } else {
                    if (emMessage.getBody() instanceof EMImageMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(cmdNotifyId++, displayName, "[图片]", MainActivity.class);
                    } else if (emMessage.getBody() instanceof EMFileMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(cmdNotifyId++, displayName, "[文件]", MainActivity.class);
                    } else if (emMessage.getBody() instanceof EMVideoMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(cmdNotifyId++, displayName, "[语音]", MainActivity.class);
                    } else if (emMessage.getBody() instanceof EMCustomMessageBody) {
                        HxImHelper.getInstance().getNotifier().notify(cmdNotifyId++, displayName, "[自定义消息]", MainActivity.class);
                    }
                }

            } catch (HyphenateException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getNotifier().vibrateAndPlayTone(null);
            } else {
                getNotifier().vibrateAndPlayTone(emMessage);
            }

        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        super.onMessageRead(messages);
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        // Each recalled message is handled on its own, so a failure on one does not stop the rest
        // of the list.
        for (EMMessage msg : messages) {
            if (msg.getChatType() == EMMessage.ChatType.GroupChat
                    && EaseAtMessageHelper.get().isAtMeMsg(msg)) {
                // For a group message that mentioned the current user, the pending mention for
                // that group (msg.getTo()) is cleared.
                EaseAtMessageHelper.get().removeAtMeGroup(msg.getTo());
            }
            EMMessage msgNotification = null;
            try {
                // Builds a received text message that stands in for the recalled one in the local
                // conversation history.
                msgNotification = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                // The string resource is formatted with a fixed label for the other party, not
                // with the sender's name.
                EMTextMessageBody txtBody = new EMTextMessageBody(String.format(context.getString(R.string.msg_recall_by_user), "对方"));
                msgNotification.addBody(txtBody);
                msgNotification.setFrom(msg.getFrom());
                msgNotification.setTo(msg.getTo());
                msgNotification.setUnread(false);
                // Both the server time and the local time are copied from the recalled message, so
                // the notice takes the original message's place in time order.
                msgNotification.setMsgTime(msg.getMsgTime());
                msgNotification.setLocalTime(msg.getMsgTime());
                msgNotification.setAttribute("FromNickName", msg.getStringAttribute("FromNickName"));
                msgNotification.setAttribute("FromHeadUrl", msg.getStringAttribute("FromHeadUrl"));
                // The id attributes are trimmed and lower-cased. For example " UserA " is stored
                // as "usera".
                msgNotification.setAttribute("FromHXId", msg.getStringAttribute("FromHXId").trim().toLowerCase());

                msgNotification.setAttribute("ToNickName", msg.getStringAttribute("ToNickName"));
                msgNotification.setAttribute("ToHeadUrl", msg.getStringAttribute("ToHeadUrl"));
                msgNotification.setAttribute("ToHXId", msg.getStringAttribute("ToHXId").trim().toLowerCase());

                msgNotification.setChatType(msg.getChatType());
                // The message_recall flag marks this message as a recall notice for any code that
                // reads that attribute.
                msgNotification.setAttribute("message_recall", true);
                msgNotification.setStatus(EMMessage.Status.SUCCESS);
                // Stores the notice only in the local database; nothing is sent to the server.
                EMClient.getInstance().chatManager().saveMessage(msgNotification);
            } catch (HyphenateException e) {
                // A missing attribute on the recalled message throws here, so no notice is saved
                // for that message.
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定的系统消息
     *
     * @param command 通过attr扩展中判断是否是指定的消息
     */
    private void removeTargetSystemMessage(String command, String attrCmd) {
        // Scans every message of the system-message conversation and removes each one whose
        // attrCmd attribute equals command.
        EMConversation msgConversation = EaseSystemMsgManager.getInstance().getConversation();
        List<EMMessage> messageList = msgConversation.getAllMessages();
        if (messageList != null && !messageList.isEmpty()) {
            for (EMMessage message : messageList) {
                // Stays null when the attribute is missing, so such a message matches only when
                // command is also null.
                String action = null;
                try {
                    action = message.getStringAttribute(attrCmd);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                if (TextUtils.equals(action, command))
                    msgConversation.removeMessage(message.getMsgId());
            }
        }
    }

    /**
     * 删除指定的系统消息
     *
     * @param command1 通过attr扩展中判断是否是指定的消息
     */
    private void removeTargetSystemMessage(String command1, String attrCmd1, String command2, String attrCmd2) {
        // Removes a system message only when both attribute pairs match; a message that matches
        // just one pair is kept.
        EMConversation msgConversation = EaseSystemMsgManager.getInstance().getConversation();
        List<EMMessage> messageList = msgConversation.getAllMessages();
        if (messageList != null && !messageList.isEmpty()) {
            for (EMMessage message : messageList) {
                // If reading attrCmd1 throws, attrCmd2 is never read and both values stay null for
                // the comparison.
                String action1 = null, action2 = null;
                try {
                    action1 = message.getStringAttribute(attrCmd1);
                    action2 = message.getStringAttribute(attrCmd2);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                if (TextUtils.equals(action1, command1) && TextUtils.equals(action2, command2)) {
                    msgConversation.removeMessage(message.getMsgId());
                }
            }
        }
    }

    /**
     * 会话消息回调
     */
    private class ChatConversationListener implements EMConversationListener {
        /**
         * 会话更新
         */
        @Override
        public void onCoversationUpdate() {

        }

        /**
         * Both callbacks of this listener have empty bodies.
         */
        @Override
        public void onConversationRead(String from, String to) {

        }
    }

}
