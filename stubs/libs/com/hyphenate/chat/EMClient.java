// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.util.EMLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client. A login opens a session (token) at the service, loads the user's history into the
 * conversations and starts a daemon thread that polls /im/poll every 500 ms: new messages go into their
 * conversations and, when they come from someone else, to the message listeners (on that thread).
 * The session (user, token) is kept in shared preferences so that auto-login resumes it on the next start.
 */
public class EMClient {
    private static final String TAG = "EMClient";
    private static final EMClient INSTANCE = new EMClient();

    private volatile Context context;
    private volatile EMOptions options = new EMOptions();
    private volatile boolean debugMode;
    private volatile Session session;
    private volatile String hmsPushToken;
    private final Object loginLock = new Object();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMPushManager pushManager = new EMPushManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private static final class Session {
        final String user, token;
        /** Seq of the last message applied; messages after delivered that come from others are new. */
        long after, delivered;
        boolean connected = true;

        Session(String user, String token, long delivered) {
            this.user = user;
            this.token = token;
            this.delivered = delivered;
        }
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** A new application context (a new app start) drops the old one's session and listeners. */
    public void init(Context context, EMOptions options) {
        Context app = context.getApplicationContext();
        synchronized (this) {
            if (options != null) this.options = options;
            if (app == this.context) return;
            if (this.context != null) {
                session = null;
                chatManager.clear();
                chatManager.clearListeners();
                connectionListeners.clear();
            }
            this.context = app;
        }
        SharedPreferences p = prefs();
        String user = p.getString("user", null), token = p.getString("token", null);
        if (this.options.getAutoLogin() && user != null && token != null) {
            new Thread(() -> {
                synchronized (loginLock) {
                    if (session == null) start(user, token, null);
                }
            }, "em-autologin").start();
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void login(String user, String pwd, EMCallBack callback) {
        new Thread(() -> {
            synchronized (loginLock) {
                String id = user == null ? "" : user.trim().toLowerCase();
                if (context == null) {
                    callback.onError(EMError.GENERAL_ERROR, "EMClient.init has not been called");
                    return;
                }
                Session s = session;
                if (s != null) {
                    if (s.user.equals(id)) callback.onSuccess();
                    else callback.onError(EMError.USER_ALREADY_LOGIN, "already logged in as " + s.user);
                    return;
                }
                JSONObject r;
                try {
                    r = post("login", new JSONObject().put("user", id).put("pwd", pwd == null ? "" : pwd));
                } catch (IOException | JSONException e) {
                    callback.onError(EMError.NETWORK_ERROR, String.valueOf(e));
                    return;
                }
                if (!r.optBoolean("ok")) {
                    callback.onError(errorCode(r.optString("error")), r.optString("error"));
                    return;
                }
                start(r.optString("user", id), r.optString("token"), callback);
            }
        }, "em-login").start();
    }

    /** Opens the session, loads the history, then reports success, onConnected and polls. */
    private void start(String user, String token, EMCallBack callback) {
        SharedPreferences p = prefs();
        Session s = new Session(user, token, p.getLong("delivered_" + user, -1));
        EMChatManager.Batch fresh = new EMChatManager.Batch();
        synchronized (this) {
            session = s;
        }
        try {
            JSONObject r = poll(s);
            if (!r.optBoolean("ok")) {
                int code = r.has("disconnected") ? r.optInt("disconnected") : errorCode(r.optString("error"));
                end(s, code);
                if (callback != null) callback.onError(code, r.optString("error"));
                return;
            }
            apply(s, r, fresh);
        } catch (IOException | JSONException e) {
            s.connected = false;
            EMLog.e(TAG, "history not loaded: " + e);
        }
        p.edit().putString("user", user).putString("token", token).apply();
        if (hmsPushToken != null) sendHMSPushTokenToServer(hmsPushToken);
        if (callback != null) callback.onSuccess();
        if (s.connected) for (EMConnectionListener l : connectionListeners) l.onConnected();
        Thread t = new Thread(() -> pollLoop(s, fresh), "em-poll");
        t.setDaemon(true);
        t.start();
    }

    private void pollLoop(Session s, EMChatManager.Batch offline) {
        // Messages arrive here by polling /im/poll every 500 ms, unlike the Hyphenate SDK, which
        // receives them over its own long-lived connection to the IM service.
        while (session == s) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            if (offline != null) {
                // Those that came while offline, after a first pause that lets the app register its listeners.
                chatManager.deliver(offline);
                offline = null;
            }
            JSONObject r;
            try {
                r = poll(s);
            } catch (IOException | JSONException e) {
                if (s.connected && session == s) {
                    s.connected = false;
                    for (EMConnectionListener l : connectionListeners) l.onDisconnected(EMError.NETWORK_ERROR);
                }
                continue;
            }
            if (session != s) return;
            if (!r.optBoolean("ok")) {
                end(s, r.has("disconnected") ? r.optInt("disconnected") : errorCode(r.optString("error")));
                return;
            }
            if (!s.connected) {
                s.connected = true;
                for (EMConnectionListener l : connectionListeners) l.onConnected();
            }
            EMChatManager.Batch batch = new EMChatManager.Batch();
            apply(s, r, batch);
            chatManager.deliver(batch);
        }
    }

    private JSONObject poll(Session s) throws IOException, JSONException {
        return post("poll", new JSONObject().put("token", s.token).put("after", s.after));
    }

    /** Puts the polled messages into their conversations (a recall takes its message out); collects the new ones from others. */
    private void apply(Session s, JSONObject r, EMChatManager.Batch fresh) {
        long last = r.optLong("last", s.after), stored = s.delivered;
        if (s.delivered < 0) s.delivered = last; // first session on this device: all is history
        JSONArray arr = r.optJSONArray("messages");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject j = arr.optJSONObject(i);
            if (j == null || j.optLong("seq") <= s.after) continue;
            EMMessage m = EMMessage.fromWire(j, s.user);
            boolean isNew = m.direct() == EMMessage.Direct.RECEIVE && j.optLong("seq") > s.delivered;
            m.setUnread(isNew);
            if ("recall".equals(j.optString("type"))) {
                EMMessage gone = chatManager.takeBack(m.conversationId(), j.optString("text"));
                if (gone != null && isNew) fresh.recalled.add(gone);
            } else if (m.getType() == EMMessage.Type.CMD) {
                if (isNew) fresh.cmds.add(m);
            } else {
                String id = m.conversationId();
                if (chatManager.getConversation(id, EMConversation.typeOf(m.getChatType()), true).insertMessage(m) && isNew) {
                    fresh.msgs.add(m);
                }
            }
        }
        s.after = Math.max(s.after, last);
        s.delivered = Math.max(s.delivered, s.after);
        if (s.delivered != stored) prefs().edit().putLong("delivered_" + s.user, s.delivered).apply();
    }

    /** The service ended the session (kicked, or the token is no longer valid). */
    private void end(Session s, int code) {
        synchronized (this) {
            if (session != s) return;
            session = null;
        }
        chatManager.clear();
        prefs().edit().remove("user").remove("token").apply();
        for (EMConnectionListener l : connectionListeners) l.onDisconnected(code);
    }

    /**
     * unbindToken is ignored in this stub, while in the Hyphenate SDK it decides whether the
     * device's push token is unbound from the user at logout.
     */
    public int logout(boolean unbindToken) {
        Session s;
        synchronized (this) {
            s = session;
            session = null;
        }
        // Conversations live only in memory here, so logout drops them all, unlike the Hyphenate
        // SDK, which keeps messages in a local database on the device.
        chatManager.clear();
        if (context != null) prefs().edit().remove("user").remove("token").apply();
        if (s == null) return EMError.EM_NO_ERROR;
        try {
            JSONObject r = post("logout", new JSONObject().put("token", s.token));
            return r.optBoolean("ok") ? EMError.EM_NO_ERROR : errorCode(r.optString("error"));
        } catch (IOException | JSONException e) {
            return EMError.NETWORK_ERROR;
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        new Thread(() -> {
            int code = logout(unbindToken);
            if (callback == null) return;
            if (code == EMError.EM_NO_ERROR) callback.onSuccess();
            else callback.onError(code, "logout not confirmed by the IM service");
        }, "em-logout").start();
    }

    public boolean isLoggedInBefore() {
        return session != null || (context != null && prefs().getString("token", null) != null);
    }

    public String getCurrentUser() {
        Session s = session;
        return s != null ? s.user : context == null ? null : prefs().getString("user", null);
    }

    boolean isConnectedSession() {
        return session != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /** Binds the token to the logged-in user at the service (on a thread); kept and bound again when a session starts. */
    public void sendHMSPushTokenToServer(String token) {
        hmsPushToken = token;
        Session s = session;
        if (s == null) return;
        new Thread(() -> {
            try {
                JSONObject r = post("pushToken", new JSONObject().put("token", s.token).put("pushToken", token));
                EMLog.d(TAG, "HMS push token bound: " + r.optBoolean("ok"));
            } catch (IOException | JSONException e) {
                EMLog.e(TAG, "HMS push token not bound: " + e);
            }
        }, "em-push-token").start();
    }

    /** Runs on the chat manager's send thread. */
    void send(EMMessage m) {
        Session s = session;
        if (s == null) {
            m.finishSend(false, EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        try {
            JSONObject r = post("send", m.toWire().put("token", s.token));
            if (r.optBoolean("ok")) {
                m.setMsgTime(r.optLong("time", m.getMsgTime()));
                m.finishSend(true, EMError.EM_NO_ERROR, null);
            } else {
                m.finishSend(false, errorCode(r.optString("error")), r.optString("error"));
            }
        } catch (IOException | JSONException e) {
            m.finishSend(false, EMError.NETWORK_ERROR, String.valueOf(e));
        }
    }

    private static int errorCode(String error) {
        if (error.contains("password")) return EMError.USER_AUTHENTICATION_FAILED;
        if (error.contains("not found")) return EMError.USER_NOT_FOUND;
        if (error.contains("not logged in")) return EMError.USER_NOT_LOGIN;
        return EMError.GENERAL_ERROR;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + options.getImServer() + "/im/" + path).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            if (in == null) throw new IOException("HTTP " + code);
            String text;
            try (InputStream i = in) {
                text = new String(i.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (debugMode && !"poll".equals(path)) Log.d(TAG, path + " -> " + code + " " + text);
            return new JSONObject(text);
        } finally {
            c.disconnect();
        }
    }
}
