// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

import android.util.Log;

import com.hyphenate.EMMessageListener;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The logged-in user's conversations (filled from the service at login) and the message traffic. */
public class EMChatManager {
    private static final String TAG = "EMChatManager";
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** Sends one message at a time, in the order the app sent them. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "em-send");
        t.setDaemon(true);
        return t;
    });

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Asynchronous: the message goes into its conversation now, its status and callback follow the service's answer. */
    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        saveMessage(message);
        sender.execute(() -> client.send(message));
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = conversations.get(id);
        if (c == null && createIfNotExists) {
            c = new EMConversation(id, type);
            conversations.put(id, c);
        }
        return c;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** The conversations are loaded from the service when the session starts; this reports what is held. */
    public synchronized void loadAllConversations() {
        EMLog.d(TAG, "conversations of " + client.getCurrentUser() + ": " + conversations.size());
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    /** Stores a message in its conversation (created when missing) without sending it. */
    public void saveMessage(EMMessage message) {
        String id = message.conversationId();
        if (id != null) getConversation(id, EMConversation.typeOf(message.getChatType()), true).insertMessage(message);
    }

    public synchronized int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : conversations.values()) n += c.getUnreadMsgCount();
        return n;
    }

    public synchronized void markAllConversationsAsRead() {
        for (EMConversation c : conversations.values()) c.markAllMessagesAsRead();
    }

    synchronized void clear() {
        conversations.clear();
    }

    void clearListeners() {
        listeners.clear();
    }

    /** Takes a recalled message out of its conversation; null when it is not here. */
    synchronized EMMessage takeBack(String conversationId, String msgId) {
        EMConversation c = conversations.get(conversationId);
        if (c == null) return null;
        for (EMMessage m : c.getAllMessages()) {
            if (m.getMsgId().equals(msgId)) {
                c.removeMessage(msgId);
                return m;
            }
        }
        return null;
    }

    /** What one poll brought from others: messages, command messages and recalled messages. */
    static final class Batch {
        final List<EMMessage> msgs = new ArrayList<>(), cmds = new ArrayList<>(), recalled = new ArrayList<>();
    }

    void deliver(Batch b) {
        for (EMMessageListener l : listeners) {
            try {
                if (!b.msgs.isEmpty()) l.onMessageReceived(b.msgs);
                if (!b.cmds.isEmpty()) l.onCmdMessageReceived(b.cmds);
                if (!b.recalled.isEmpty()) l.onMessageRecalled(b.recalled);
            } catch (RuntimeException e) {
                Log.e(TAG, "message listener failed", e);
            }
        }
    }
}
