// Stand-in part: the in-memory state of the backend stand-in server (the app's real backend and IM
// service cannot be reached here). Loaded from stubs/server/seed.json; every answer is computed from it.
package backend;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the whole in-memory state in plain lists and maps, built once from a parsed seed by load,
 * which reads users with their nested stores, then goods, orders, notices, visits, versions and
 * the customer-service IM account. Ids missing from the seed come from nextId, which notice also
 * advances, so seeded and later ids share one counter whose first value is 1001. Seed times go
 * through when, which reads either an absolute time or a day offset from today in the system zone,
 * so "+2 08:00:00" is two days after today at 08:00; now adds clockOffset to the system clock, and
 * fmt turns 0 into an empty string. A seeded order with a verifyTime is marked used and also gets
 * a matching verification Record. IM account ids are trimmed and lowercased, and a store gets an
 * account only when hasCustomerService is 1; revoke adds a token to revoked only if it was a live
 * session.
 */
final class Model {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final long SMS_TTL = 5 * 60 * 1000L;
    private static final SecureRandom RND = new SecureRandom();

    static final class User {
        int id;
        String userCode, phone, password, userName, avatar, refuseReason, pushToken;
        int accountType = 1, registerSource = 1;
        Integer approveStatus; // null: onboarding not started; 0 to complete, 1 review, 2 settled, 3 rejected, 4 frozen
        boolean closed, agentOperate;
    }

    static final class Store {
        int id;
        String merchantCode, merchantName, firstCategory, firstCategoryName, secondCategoryName, shopLogo;
        String easeMobId, easeMobPwd;
        int approveStatus, ownerId, hasCustomerService;
        boolean existActive;
    }

    static final class Good {
        int id, approveStatus, shelfStatus = 1, stock, sales, goodSecondCategory;
        String goodCode, merchantCode, goodTitle, goodDesc, discountPrice, originalPrice, goodHeadImage;
        String goodFirstCategory, goodFirstCategoryName, goodSecondCategoryName, refuseReason;
        long createTime, shelfTime, shelfFirstTime;
    }

    static final class Order {
        String orderCode, merchantCode, verifyCode, payAmount, goodTitle, goodHeadImage, buyer;
        long payTime, expireTime, verifyTime;
        boolean used, refunded;
    }

    static final class Record {
        String verifyCode, orderCode, payAmount, goodTitle, goodHeadImage, merchantUserCode, merchantCode;
        long createTime;
    }

    static final class Notice {
        int id;
        String merchantCode, msgType, msgTitle, msg; // merchantCode null: for every store
        long createTime;
    }

    static final class Session {
        String token, merchantCode;
        int userId;
    }

    static final class Sms {
        String phone, code, purpose;
        long sentAt, expiresAt;
        boolean used;
    }

    static final class ImAccount {
        String id, pwd, nickName, avatar, pushToken;
        int failedLogins;
    }

    static final class ImMsg {
        String msgId, from, to, type, text;
        Object chatType;
        Map<String, Object> attrs;
        long time, seq;
    }

    long clockOffset;
    final List<User> users = new ArrayList<>();
    final List<Store> stores = new ArrayList<>();
    final List<Good> goods = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<String[]> visits = new ArrayList<>(); // {merchantCode, visitor, epoch millis}
    final List<Map<String, Object>> versions = new ArrayList<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Set<String> revoked = new HashSet<>();
    final Map<String, Sms> loginSms = new LinkedHashMap<>(), closeSms = new LinkedHashMap<>();
    final List<Sms> outbox = new ArrayList<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, ImAccount> imAccounts = new LinkedHashMap<>();
    final Map<String, String> imTokens = new LinkedHashMap<>(); // token -> account id
    final Map<String, Integer> imKicked = new LinkedHashMap<>(); // old token -> disconnect code
    final List<ImMsg> imMsgs = new ArrayList<>();
    ImAccount customerService;
    long imSeq;
    int nextId = 1000;

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static LocalDateTime local(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    static String fmt(long millis) {
        return millis == 0 ? "" : TIME.format(local(millis));
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Seed times: "yyyy-MM-dd HH:mm:ss", or "<days from today> HH:mm:ss" such as "-1 10:20:00". */
    long when(String s) {
        if (s == null || s.isEmpty()) return 0;
        if (s.matches("[+-]?\\d+ \\d\\d:\\d\\d:\\d\\d")) {
            String[] p = s.split(" ");
            LocalDate d = local(now()).toLocalDate().plusDays(Long.parseLong(p[0].replace("+", "")));
            return millis(LocalDateTime.parse(d + "T" + p[1]));
        }
        return millis(LocalDateTime.parse(s, TIME));
    }

    static String random(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return b.toString();
    }

    static String newToken() {
        return random("0123456789abcdef", 32);
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    Store store(String code) {
        for (Store s : stores) if (s.merchantCode.equals(code)) return s;
        return null;
    }

    Good good(String id) {
        for (Good g : goods) if (String.valueOf(g.id).equals(id)) return g;
        return null;
    }

    Session issue(User u, String merchantCode) {
        Session s = new Session();
        s.token = newToken();
        s.userId = u.id;
        s.merchantCode = merchantCode;
        sessions.put(s.token, s);
        return s;
    }

    void revoke(String token) {
        if (sessions.remove(token) != null) revoked.add(token);
    }

    void addImAccount(String id, String pwd, String nickName, String avatar) {
        if (id == null || id.trim().isEmpty()) return;
        ImAccount a = new ImAccount();
        a.id = id.trim().toLowerCase();
        a.pwd = pwd;
        a.nickName = nickName;
        a.avatar = avatar;
        imAccounts.put(a.id, a);
    }

    void addStoreIm(Store s) {
        if (s.hasCustomerService == 1) addImAccount(s.easeMobId, s.easeMobPwd, s.merchantName, BackendServer.RES + s.shopLogo);
    }

    Notice notice(String merchantCode, String type, String title, String msg, long time) {
        Notice n = new Notice();
        n.id = ++nextId;
        n.merchantCode = merchantCode;
        n.msgType = type;
        n.msgTitle = title;
        n.msg = msg;
        n.createTime = time;
        notices.add(n);
        return n;
    }

    static Model load(Map<String, Object> seed, long clockOffset) {
        Model m = new Model();
        m.clockOffset = clockOffset;
        for (Object o : Json.list(seed, "users")) {
            @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) o;
            User u = new User();
            u.id = Json.num(j, "id", ++m.nextId);
            u.userCode = Json.str(j, "userCode", "U" + u.id);
            u.phone = Json.str(j, "phone");
            u.password = Json.str(j, "password", null);
            u.userName = Json.str(j, "userName");
            u.avatar = Json.str(j, "avatar");
            u.accountType = Json.num(j, "accountType", 1);
            u.registerSource = Json.num(j, "registerSource", 1);
            u.approveStatus = j.get("approveStatus") == null ? null : Json.num(j, "approveStatus", 0);
            u.refuseReason = Json.str(j, "refuseReason", null);
            u.agentOperate = Json.bool(j, "agentOperate");
            m.users.add(u);
            for (Object so : Json.list(j, "stores")) {
                @SuppressWarnings("unchecked") Map<String, Object> sj = (Map<String, Object>) so;
                Store s = new Store();
                s.id = Json.num(sj, "id", ++m.nextId);
                s.ownerId = u.id;
                s.merchantCode = Json.str(sj, "merchantCode");
                s.merchantName = Json.str(sj, "merchantName");
                s.firstCategory = Json.str(sj, "firstCategory");
                s.firstCategoryName = Json.str(sj, "firstCategoryName");
                s.secondCategoryName = Json.str(sj, "secondCategoryName");
                s.shopLogo = Json.str(sj, "shopLogo");
                s.approveStatus = Json.num(sj, "approveStatus", 2);
                s.existActive = Json.bool(sj, "existActive");
                Map<String, Object> su = Json.map(sj, "user");
                s.easeMobId = Json.str(su, "easeMobId").trim().toLowerCase();
                s.easeMobPwd = Json.str(su, "easeMobPwd");
                s.hasCustomerService = Json.num(su, "hasCustomerService", 0);
                m.stores.add(s);
                m.addStoreIm(s);
            }
        }
        for (Object o : Json.list(seed, "goods")) {
            @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) o;
            Good g = new Good();
            g.id = Json.num(j, "id", ++m.nextId);
            g.goodCode = Json.str(j, "goodCode", "G" + g.id);
            g.merchantCode = Json.str(j, "merchantCode");
            g.goodTitle = Json.str(j, "goodTitle");
            g.goodDesc = Json.str(j, "goodDesc");
            g.discountPrice = Json.str(j, "discountPrice");
            g.originalPrice = Json.str(j, "originalPrice");
            g.goodHeadImage = Json.str(j, "goodHeadImage");
            g.approveStatus = Json.num(j, "approveStatus", 0);
            g.shelfStatus = Json.num(j, "shelfStatus", 1);
            g.stock = Json.num(j, "stock", 0);
            g.sales = Json.num(j, "sales", 0);
            g.refuseReason = Json.str(j, "refuseReason", null);
            g.goodFirstCategory = Json.str(j, "goodFirstCategory");
            g.goodFirstCategoryName = Json.str(j, "goodFirstCategoryName");
            g.goodSecondCategory = Json.num(j, "goodSecondCategory", 0);
            g.goodSecondCategoryName = Json.str(j, "goodSecondCategoryName");
            g.createTime = m.when(Json.str(j, "createTime"));
            g.shelfTime = g.shelfFirstTime = g.shelfStatus == 2 ? g.createTime : 0;
            m.goods.add(g);
        }
        for (Object o : Json.list(seed, "orders")) {
            @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) o;
            Order r = new Order();
            r.orderCode = Json.str(j, "orderCode");
            r.merchantCode = Json.str(j, "merchantCode");
            r.verifyCode = Json.str(j, "verifyCode");
            r.payAmount = Json.str(j, "payAmount");
            r.goodTitle = Json.str(j, "goodTitle");
            r.goodHeadImage = Json.str(j, "goodHeadImage");
            r.buyer = Json.str(j, "buyer");
            r.payTime = m.when(Json.str(j, "payTime"));
            r.expireTime = m.when(Json.str(j, "expireTime"));
            r.refunded = Json.bool(j, "refunded");
            m.orders.add(r);
            String verified = Json.str(j, "verifyTime");
            if (!verified.isEmpty()) {
                r.used = true;
                r.verifyTime = m.when(verified);
                Record rec = new Record();
                rec.verifyCode = r.verifyCode;
                rec.orderCode = r.orderCode;
                rec.payAmount = r.payAmount;
                rec.goodTitle = r.goodTitle;
                rec.goodHeadImage = r.goodHeadImage;
                rec.merchantCode = r.merchantCode;
                rec.merchantUserCode = Json.str(j, "verifiedBy");
                rec.createTime = r.verifyTime;
                m.records.add(rec);
            }
        }
        for (Object o : Json.list(seed, "notices")) {
            @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) o;
            m.notice(Json.str(j, "merchantCode", null), Json.str(j, "msgType"), Json.str(j, "msgTitle"),
                    Json.str(j, "msg"), m.when(Json.str(j, "createTime")));
        }
        for (Object o : Json.list(seed, "visits")) {
            @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) o;
            m.visits.add(new String[]{Json.str(j, "merchantCode"), Json.str(j, "visitor"), String.valueOf(m.when(Json.str(j, "time")))});
        }
        for (Object o : Json.list(seed, "versions")) {
            @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) o;
            m.versions.add(new LinkedHashMap<>(j));
        }
        Map<String, Object> cs = Json.map(seed, "customerService");
        m.addImAccount(Json.str(cs, "easeMobId"), Json.str(cs, "easeMobPwd"), Json.str(cs, "nickName"), Json.str(cs, "avatar"));
        m.customerService = m.imAccounts.get(Json.str(cs, "easeMobId").trim().toLowerCase());
        return m;
    }
}
