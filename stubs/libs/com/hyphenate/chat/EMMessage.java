// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM}

    /** On the wire: Chat 1, GroupChat 2, ChatRoom 3. */
    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public enum Direct {SEND, RECEIVE}

    private static final AtomicLong SEQ = new AtomicLong();

    private final Type type;
    private final Direct direct;
    private String msgId = System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
    private String from, to;
    private EMMessageBody body;
    private ChatType chatType = ChatType.Chat;
    private volatile Status status = Status.CREATE;
    private long msgTime = System.currentTimeMillis(), localTime = msgTime;
    private volatile boolean unread;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private volatile EMCallBack callback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.unread = direct == Direct.RECEIVE;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage m = new EMMessage(Type.TXT, Direct.SEND);
        m.from = EMClient.getInstance().getCurrentUser();
        m.to = to;
        m.body = new EMTextMessageBody(content);
        return m;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long localTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    /** The peer's id for a one-to-one chat, the group's (to) otherwise. */
    public String conversationId() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    /**
     * This stub only offers String and boolean attribute values, whereas the Hyphenate SDK also
     * has setAttribute overloads for int, long and JSON values.
     */
    public synchronized void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public synchronized void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public synchronized String getStringAttribute(String name) throws HyphenateException {
        Object v = attributes.get(name);
        if (v == null) throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + name + " not found");
        return v.toString();
    }

    public synchronized String getStringAttribute(String name, String defaultValue) {
        Object v = attributes.get(name);
        return v == null ? defaultValue : v.toString();
    }

    public synchronized boolean getBooleanAttribute(String name) throws HyphenateException {
        Object v = attributes.get(name);
        if (v == null) throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + name + " not found");
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
    }

    public synchronized boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object v = attributes.get(name);
        return v == null ? defaultValue : v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
    }

    /** Called by the client when the service has answered a send. */
    void finishSend(boolean ok, int code, String error) {
        status = ok ? Status.SUCCESS : Status.FAIL;
        EMCallBack cb = callback;
        if (cb == null) return;
        if (ok) cb.onSuccess();
        else cb.onError(code, error);
    }

    /** The /im/send request body (without the token). */
    synchronized JSONObject toWire() throws JSONException {
        JSONObject attrs = new JSONObject();
        for (Map.Entry<String, Object> e : attributes.entrySet()) attrs.put(e.getKey(), e.getValue());
        return new JSONObject().put("to", to).put("chatType", chatType.ordinal() + 1)
                .put("type", type.name().toLowerCase(Locale.ROOT)).put("text", body == null ? "" : body.wireText())
                .put("attrs", attrs).put("msgId", msgId);
    }

    /** A message from /im/poll, seen by the logged-in user me. */
    static EMMessage fromWire(JSONObject j, String me) {
        Type type;
        try {
            type = Type.valueOf(j.optString("type", "txt").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            type = Type.TXT;
        }
        EMMessage m = new EMMessage(type, me.equals(j.optString("from")) ? Direct.SEND : Direct.RECEIVE);
        String text = j.optString("text");
        switch (type) {
            case IMAGE: m.body = new EMImageMessageBody(text); break;
            case VIDEO: m.body = new EMVideoMessageBody(text); break;
            case VOICE: m.body = new EMVoiceMessageBody(text); break;
            case FILE: m.body = new EMFileMessageBody(text); break;
            case LOCATION: m.body = new EMLocationMessageBody(text); break;
            case CMD: m.body = new EMCmdMessageBody(text); break;
            case CUSTOM: m.body = new EMCustomMessageBody(text); break;
            default: m.body = new EMTextMessageBody(text);
        }
        m.msgId = j.optString("msgId", m.msgId);
        m.from = j.optString("from");
        m.to = j.optString("to");
        int chatType = j.optInt("chatType", 1);
        m.chatType = chatType == 2 ? ChatType.GroupChat : chatType == 3 ? ChatType.ChatRoom : ChatType.Chat;
        m.msgTime = m.localTime = j.optLong("time", m.msgTime);
        m.status = Status.SUCCESS;
        JSONObject attrs = j.optJSONObject("attrs");
        if (attrs != null) {
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = attrs.opt(k);
                if (v instanceof Boolean) m.attributes.put(k, v);
                else if (v != null && v != JSONObject.NULL) m.attributes.put(k, v.toString());
            }
        }
        return m;
    }
}
