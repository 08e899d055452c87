// Stand-in for the app's backend (https://api.merchant.example/ and the other https hosts the code
// names: the app/check hosts, the notice host, the image hosts) and for its IM service; neither can be
// reached here. One HttpsServer on 127.0.0.1:443 answers for every host (stubs/hosts maps them here),
// with state in memory loaded from stubs/server/seed.json. Operator calls stand in for the back
// office: GET /_stub/sms (the SMS outbox), POST /_stub/operator/approve {phone,status,reason},
// POST /_stub/im/kick {user,code}.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Json.obj;
import static backend.Json.str;

public final class BackendServer {
    /** Prefix that turns a stored relative image path into the full URL the app loads. */
    static final String RES = "https://res.merchant.example/";

    private static final String SECRET = "backend.stub.secret";
    private static BackendServer running;

    private final HttpsServer server;
    private final Map<String, Object> seed;
    private Model m;
    private Api api;
    private String failNext;
    private Im im;

    private BackendServer(HttpsServer server, Map<String, Object> seed) {
        this.server = server;
        this.seed = seed;
        load(0);
    }

    /** Starts the server once per JVM (later calls return the running one) and loads the seed. */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        try {
            String seedPath = System.getProperty("stub.seed", "stubs/server/seed.json");
            Map<String, Object> seed = Json.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
            char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("stub.port", 443);
            HttpsServer hs = bind(port, ks);
            hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
            BackendServer b = new BackendServer(hs, seed);
            hs.createContext("/", b::handle);
            hs.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            hs.start();
            System.out.println("[backend stub] listening on https://" + hs.getAddress().getHostString() + ":" + port + " (seed " + seedPath + ")");
            running = b;
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("backend stub could not start: " + e, e);
        }
    }

    /**
     * Binds the port. Each Robolectric sandbox loads its own copy of this class, so a server started
     * by another copy in this JVM may hold the port: it is asked to hand over (proved by a secret kept
     * in a system property of this JVM), and the bind is retried. A server of another process keeps it.
     */
    private static HttpsServer bind(int port, KeyStore ks) throws Exception {
        String host = System.getProperty("stub.bind", "127.0.0.1");
        InetSocketAddress at = new InetSocketAddress(host, port);
        try {
            return HttpsServer.create(at, 50);
        } catch (BindException e) {
            String secret = System.getProperty(SECRET);
            if (secret == null) throw e;
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext trust = SSLContext.getInstance("TLS");
            trust.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + host + ":" + port + "/_stub/handover").openConnection();
            c.setSSLSocketFactory(trust.getSocketFactory());
            c.setHostnameVerifier((name, session) -> true);
            c.setRequestMethod("POST");
            c.setRequestProperty("X-Stub-Secret", secret);
            if (c.getResponseCode() != 200) throw e;
            for (int k = 0; ; k++) {
                try {
                    return HttpsServer.create(at, 50);
                } catch (BindException again) {
                    if (k == 40) throw again;
                    Thread.sleep(50);
                }
            }
        } finally {
            if (System.getProperty(SECRET) == null) System.setProperty(SECRET, Model.newToken());
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private void load(long clockOffset) {
        m = Model.load(seed, clockOffset);
        failNext = null;
        api = new Api(m);
        im = new Im(m);
    }

    /** Reloads the seed state: sessions, SMS codes, IM messages and uploads are dropped, the clock is reset. */
    public synchronized void reset() {
        load(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- operator and test helpers -------------------------------------------------------------

    private static String live(Model m, Map<String, Model.Sms> pool, String phone) {
        Model.Sms s = pool.get(phone);
        return s == null || s.used || m.now() > s.expiresAt ? null : s.code;
    }

    /** The live login/register code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return live(m, m.loginSms, phone);
    }

    /** The live close-account code sent to the phone, or null. */
    public synchronized String lastCloseAccountCode(String phone) {
        return live(m, m.closeSms, phone);
    }

    /**
     * Moves a user's onboarding application: 0 to complete, 1 under review, 2 approved (creates the
     * store when the user has none), 3 rejected with the reason, 4 frozen with the reason.
     */
    public synchronized void setApproveStatus(String phone, int status, String reason) {
        Model.User u = m.userByPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        if (status < 0 || status > 4) throw new IllegalArgumentException("status must be 0..4");
        u.approveStatus = status;
        u.refuseReason = status >= 3 ? reason : null;
        if (status == 2 && storesOf(phone).isEmpty()) {
            Model.Store s = new Model.Store();
            s.id = ++m.nextId;
            s.ownerId = u.id;
            s.merchantCode = "M" + s.id;
            s.merchantName = (u.userName.isEmpty() ? "商户" + phone.substring(phone.length() - 4) : u.userName) + "的店铺";
            s.firstCategory = "9";
            s.firstCategoryName = "综合";
            s.secondCategoryName = "综合服务";
            s.shopLogo = "logo/" + s.merchantCode.toLowerCase() + ".png";
            s.approveStatus = 2;
            s.easeMobId = s.merchantCode.toLowerCase();
            s.easeMobPwd = Model.random("abcdefghijkmnpqrstuvwxyz23456789", 10);
            s.hasCustomerService = 1;
            m.stores.add(s);
            m.addStoreIm(s);
            m.notice(s.merchantCode, "0", "入驻审核通过", "恭喜，您的入驻申请已通过，店铺「" + s.merchantName + "」已开通。", m.now());
        }
        System.out.println("[backend stub] operator: " + phone + " approveStatus=" + status + (reason == null ? "" : " reason=" + reason));
    }

    /** The merchant codes of the stores the user owns. */
    public synchronized List<String> storesOf(String phone) {
        Model.User u = m.userByPhone(phone);
        List<String> out = new ArrayList<>();
        for (Model.Store s : m.stores) if (u != null && s.ownerId == u.id) out.add(s.merchantCode);
        return out;
    }

    /** The push device token last registered (push/regPush) for the user, or null. */
    public synchronized String pushTokenOf(String phone) {
        Model.User u = m.userByPhone(phone);
        return u == null ? null : u.pushToken;
    }

    /** True when the token was issued and then revoked (log out, close account). */
    public synchronized boolean isTokenRevoked(String token) {
        return m.revoked.contains(token);
    }

    public synchronized boolean isAccountClosed(String phone) {
        Model.User u = m.userByPhone(phone);
        return u != null && u.closed;
    }

    /** Moves a good's review as the platform or the H5 editor would (0 draft, 1 under review, 2 approved, 3 rejected, 4 frozen). */
    public synchronized void setGoodApproveStatus(int id, int status) {
        Model.Good g = m.good(String.valueOf(id));
        if (g == null) throw new IllegalArgumentException("no good " + id);
        g.approveStatus = status;
    }

    /** Publishes an approved good on the store's shelf, as the H5 editor and the review would; returns its id. */
    public synchronized int addGood(String merchantCode, String title) {
        Model.Good g = new Model.Good();
        g.id = ++m.nextId;
        g.goodCode = "G" + g.id;
        g.merchantCode = merchantCode;
        g.goodTitle = title;
        g.goodDesc = g.goodHeadImage = g.goodFirstCategory = g.goodFirstCategoryName = g.goodSecondCategoryName = "";
        g.discountPrice = g.originalPrice = "1.00";
        g.approveStatus = g.shelfStatus = 2;
        g.createTime = g.shelfTime = g.shelfFirstTime = m.now();
        m.goods.add(g);
        return g.id;
    }

    /** Plays a customer's purchase of a good: a paid order with a new write-off code, which it returns. */
    public synchronized String buy(int goodId) {
        Model.Good g = m.good(String.valueOf(goodId));
        if (g == null) throw new IllegalArgumentException("no good " + goodId);
        Model.Order o = new Model.Order();
        o.orderCode = "O" + (++m.nextId);
        o.verifyCode = String.valueOf(300000000000L + m.nextId);
        o.merchantCode = g.merchantCode;
        o.payAmount = g.discountPrice;
        o.goodTitle = g.goodTitle;
        o.goodHeadImage = g.goodHeadImage;
        o.buyer = "c1";
        o.payTime = m.now();
        m.orders.add(o);
        return o.verifyCode;
    }

    /** Answers the next request to the path (such as /goods/QddGoodsInfo/getGoodList) with a server error. */
    public synchronized void failNext(String path) {
        failNext = path;
    }

    /** Marks the user's sessions as opened by an agent (second-class phone): isHasAgentOperate answers it. */
    public synchronized void setAgentOperate(String phone, boolean agent) {
        Model.User u = m.userByPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        u.agentOperate = agent;
    }

    /** The bytes stored by upload/upload under the path it answered, or null. */
    public synchronized byte[] uploaded(String path) {
        return m.uploads.get(path);
    }

    /** Moves the server's clock forward (SMS expiry, write-off code expiry, "today"). */
    public synchronized void advanceClock(long millis) {
        m.clockOffset += millis;
    }

    /** Publishes an app version for app/check (apkName 16, apkType 1). */
    public synchronized void publishVersion(int versionCode, String versionName, boolean force, String updateContent) {
        m.versions.add(obj("apkName", 16, "apkType", 1, "versionCode", versionCode, "versionName", versionName,
                "isForce", force, "updateContent", updateContent, "file", "merchant-" + versionName + ".apk"));
    }

    /** Plays an IM peer: stores a text message from one IM account to another; returns its msgId. */
    public String imSend(String fromUser, String toUser, String text) {
        return imSend(fromUser, toUser, "txt", text);
    }

    /** As imSend, with the body type (txt, image, video, voice, file, location, cmd, custom). */
    public synchronized String imSend(String fromUser, String toUser, String type, String text) {
        Model.ImAccount from = m.imAccounts.get(fromUser.trim().toLowerCase()), to = m.imAccounts.get(toUser.trim().toLowerCase());
        if (from == null || to == null) throw new IllegalArgumentException("unknown IM account");
        return im.store(null, from.id, to.id, 1, type, text, obj("FromHXId", from.id, "FromNickName", from.nickName,
                "FromHeadUrl", from.avatar, "ToHXId", to.id, "ToNickName", to.nickName, "ToHeadUrl", to.avatar)).msgId;
    }

    /** Plays the IM peer taking a message back; false when there is no such message. */
    public synchronized boolean imRecall(String msgId) {
        return im.recall(msgId);
    }

    /** The IM account's refused logins (wrong password) and its bound push token. */
    public synchronized int imFailedLogins(String user) {
        return m.imAccounts.get(user.trim().toLowerCase()).failedLogins;
    }

    public synchronized String imPushTokenOf(String user) {
        return m.imAccounts.get(user.trim().toLowerCase()).pushToken;
    }

    /** The back office posts a notice (msgType "0" system, "1" order) to a store, or to all when merchantCode is null. */
    public synchronized void addNotice(String merchantCode, String msgType, String title, String msg) {
        m.notice(merchantCode, msgType, title, msg, m.now());
    }

    /** Operator kick: the user's next poll answers disconnected with the code; its IM tokens stop working. */
    public synchronized int imKick(String user, int code) {
        return im.kick(user, code);
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            if (path.equals("/_stub/handover") && System.getProperty(SECRET, "-").equals(ex.getRequestHeaders().getFirst("X-Stub-Secret"))) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                synchronized (BackendServer.class) {
                    if (running == this) running = null;
                }
                new Thread(() -> server.stop(0)).start();
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            Map<String, Object> answer;
            synchronized (this) {
                String token = ex.getRequestHeaders().getFirst("Qdd-Merchant-Token");
                if (path.equals("/upload/upload")) {
                    answer = upload(ex, body, token);
                } else {
                    Map<String, Object> req;
                    try {
                        req = Json.parseObject(new String(body, StandardCharsets.UTF_8));
                    } catch (IllegalArgumentException e) {
                        send(ex, 400, "application/json; charset=utf-8", Json.write(Api.fail(400, "请求格式错误")).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    if (path.equals(failNext)) {
                        failNext = null;
                        throw new IllegalStateException("unavailable");
                    }
                    answer = operator(path, req);
                    if (answer == null && path.startsWith("/im/")) answer = im.call(path.substring(1), req);
                    if (answer == null) answer = api.call(path.substring(1), req, token, host);
                }
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", Json.write(Api.fail(404, "接口不存在")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Json.write(Api.fail(500, "服务器错误：" + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> operator(String path, Map<String, Object> req) {
        try {
            if (path.equals("/_stub/operator/approve")) {
                String phone = str(req, "phone");
                setApproveStatus(phone, Json.num(req, "status", -1), str(req, "reason", null));
                Model.User u = m.userByPhone(phone);
                return obj("ok", true, "phone", phone, "approveStatus", u.approveStatus, "refuseReason", u.refuseReason, "stores", storesOf(phone));
            }
            if (path.equals("/_stub/im/kick")) {
                return obj("ok", true, "kicked", imKick(str(req, "user"), Json.num(req, "code", 206)));
            }
        } catch (IllegalArgumentException e) {
            return obj("ok", false, "error", e.getMessage());
        }
        return null;
    }

    private Map<String, Object> upload(HttpExchange ex, byte[] body, String token) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String query = ex.getRequestURI().getRawQuery();
        String fileSource = "";
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("fileSource=")) fileSource = URLDecoder.decode(kv.substring(11), StandardCharsets.UTF_8);
        }
        if (!bm.find()) return Api.fail(400, "请使用 multipart/form-data 上传");
        // Latin-1 maps every byte to one char, so the part's bytes come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        for (int at = all.indexOf(delim); at >= 0; ) {
            int next = all.indexOf("\r\n" + delim, at + delim.length());
            int headEnd = all.indexOf("\r\n\r\n", at);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = all.substring(at, headEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find() && name.group(1).equals("file")) {
                String fileName = file.find() ? new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "file";
                return api.upload(token, fileSource, fileName, all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
        return Api.fail(400, "没有名为 file 的文件");
    }

    private void get(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            if (path.equals("/_stub/sms")) {
                String query = ex.getRequestURI().getQuery(), only = query != null && query.startsWith("phone=") ? query.substring(6) : null;
                List<Object> out = new ArrayList<>();
                for (Model.Sms s : m.outbox) {
                    if (only != null && !only.equals(s.phone)) continue;
                    Map<String, Model.Sms> pool = "login".equals(s.purpose) ? m.loginSms : m.closeSms;
                    boolean isLive = pool.get(s.phone) == s && !s.used && m.now() <= s.expiresAt;
                    out.add(obj("phone", s.phone, "purpose", s.purpose, "code", s.code, "sentAt", Model.fmt(s.sentAt),
                            "expiresAt", Model.fmt(s.expiresAt), "live", isLive));
                }
                send(ex, 200, "application/json; charset=utf-8", Json.write(obj("ok", true, "outbox", out)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            data = m.uploads.get(path.substring(1));
            if (data == null && path.startsWith("/app/download/")) {
                for (Map<String, Object> v : m.versions) if (("/app/download/" + str(v, "file")).equals(path)) data = updateFile(v);
                if (data != null) {
                    send(ex, 200, "application/vnd.android.package-archive", data);
                    return;
                }
            }
        }
        if (data == null && path.matches(".*\\.(png|jpg|jpeg|webp|gif)$")) {
            send(ex, 200, "image/png", placeholderImage(path));
        } else if (data == null) {
            send(ex, 404, "application/json; charset=utf-8", Json.write(Api.fail(404, "文件不存在")).getBytes(StandardCharsets.UTF_8));
        } else {
            String type = java.net.URLConnection.guessContentTypeFromName(path);
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
        }
    }

    /** The update package a version record names: a zip (as an APK is) holding its version facts. */
    private static byte[] updateFile(Map<String, Object> v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + str(v, "versionCode") + "\nversionName=" + str(v, "versionName") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Plain placeholder art for image paths the stand-in does not hold: one solid square, colour by path. */
    private static byte[] placeholderImage(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
