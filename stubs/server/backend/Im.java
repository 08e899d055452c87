// Stand-in part: the IM (Hyphenate/Easemob) service, which cannot be reached here. The IM client
// stand-in talks to it at https://api.merchant.example/im/...; accounts are the stores' IM users and
// the customer-service account from the seed. Answers {ok:true,...} or {ok:false,error:"..."}.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Json.obj;
import static backend.Json.str;

/**
 * Answers IM paths from Model state: login maps a new random token to the account id in imTokens,
 * and send, pushToken and poll find the caller through that token. Each stored message takes the
 * next imSeq, and poll returns the caller's messages with seq above "after" plus the latest seq.
 * kick moves tokens into imKicked, and the next poll removes that entry and answers disconnected;
 * recall replaces a message with a "recall" one whose text is the old id.
 */
final class Im {
    private final Model m;

    Im(Model m) {
        this.m = m;
    }

    private static Map<String, Object> error(String e) {
        return obj("ok", false, "error", e);
    }

    /** Null when the path is not an IM endpoint. */
    Map<String, Object> call(String path, Map<String, Object> b) {
        switch (path) {
            case "im/login": {
                Model.ImAccount a = m.imAccounts.get(str(b, "user").trim().toLowerCase());
                if (a == null) return error("user not found");
                if (!a.pwd.equals(str(b, "pwd"))) {
                    a.failedLogins++;
                    return error("invalid password");
                }
                String token = Model.newToken();
                m.imTokens.put(token, a.id);
                return obj("ok", true, "token", token, "user", a.id, "nickName", a.nickName, "avatar", a.avatar);
            }
            case "im/logout":
                m.imTokens.remove(str(b, "token"));
                return obj("ok", true);
            case "im/send": {
                String from = m.imTokens.get(str(b, "token"));
                if (from == null) return error("not logged in");
                String to = str(b, "to").trim().toLowerCase();
                if (!m.imAccounts.containsKey(to)) return error("user not found: " + to);
                Model.ImMsg msg = store(str(b, "msgId"), from, to, b.get("chatType") == null ? 1 : b.get("chatType"),
                        str(b, "type", "txt"), str(b, "text"), Json.map(b, "attrs"));
                return obj("ok", true, "msgId", msg.msgId, "time", msg.time, "seq", msg.seq);
            }
            case "im/pushToken": {
                Model.ImAccount a = m.imAccounts.get(String.valueOf(m.imTokens.get(str(b, "token"))));
                if (a == null) return error("not logged in");
                a.pushToken = str(b, "pushToken");
                return obj("ok", true);
            }
            case "im/poll": {
                String token = str(b, "token");
                Integer kicked = m.imKicked.remove(token);
                if (kicked != null) return obj("ok", false, "disconnected", kicked, "error", "disconnected");
                String user = m.imTokens.get(token);
                if (user == null) return error("not logged in");
                long after = Json.num(b, "after", 0);
                List<Object> out = new ArrayList<>();
                for (Model.ImMsg x : m.imMsgs) {
                    if (x.seq > after && (x.to.equals(user) || x.from.equals(user))) out.add(view(x));
                }
                return obj("ok", true, "messages", out, "last", m.imSeq);
            }
        }
        return null;
    }

    Model.ImMsg store(String msgId, String from, String to, Object chatType, String type, String text, Map<String, Object> attrs) {
        Model.ImMsg x = new Model.ImMsg();
        x.seq = ++m.imSeq;
        x.msgId = msgId == null || msgId.isEmpty() ? "m" + x.seq + Model.random("0123456789", 6) : msgId;
        x.from = from;
        x.to = to;
        x.chatType = chatType;
        x.type = type;
        x.text = text;
        x.attrs = new LinkedHashMap<>(attrs);
        x.time = m.now();
        m.imMsgs.add(x);
        return x;
    }

    /** The sender takes a message back: it leaves the store and a "recall" naming it goes to both sides. */
    boolean recall(String msgId) {
        for (Model.ImMsg x : m.imMsgs) {
            if (!x.msgId.equals(msgId) || x.type.equals("recall")) continue;
            m.imMsgs.remove(x);
            store(null, x.from, x.to, x.chatType, "recall", x.msgId, x.attrs);
            return true;
        }
        return false;
    }

    private static Map<String, Object> view(Model.ImMsg x) {
        return obj("msgId", x.msgId, "from", x.from, "to", x.to, "chatType", x.chatType, "type", x.type, "text", x.text,
                "attrs", x.attrs, "time", x.time, "seq", x.seq);
    }

    /** Operator kick: the user's tokens stop working and their next poll answers disconnected with the code. */
    int kick(String user, int code) {
        String id = user.trim().toLowerCase();
        int n = 0;
        for (Map.Entry<String, String> e : new ArrayList<>(m.imTokens.entrySet())) {
            if (!e.getValue().equals(id)) continue;
            m.imTokens.remove(e.getKey());
            m.imKicked.put(e.getKey(), code);
            n++;
        }
        return n;
    }
}
