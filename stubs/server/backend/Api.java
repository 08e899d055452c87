// Stand-in part: the merchant backend endpoints the app calls (ApiUrl, the notice host and the two
// app/check hosts), which cannot be reached here. Written from the app's callers and their beans (all
// read the flag key "isSuccess"); every answer is computed from the Model state and the request.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Json.obj;
import static backend.Json.str;

final class Api {
    static final List<String> ALL_PERMISSIONS = Arrays.asList("goods:goodsManage", "goods:addGoods", "goods:editGoods",
            "goods:delete", "goods:groundingShelves", "cluesList", "couponCode:verification", "couponCode");
    static final List<String> STAFF_PERMISSIONS = Arrays.asList("goods:goodsManage", "couponCode:verification", "couponCode");
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("sms/sendSmsCode", "merchant/user/autoLoginReg",
            "merchant/user/login", "merchant/user/regUser", "app/check"));

    private final Model m;

    Api(Model m) {
        this.m = m;
    }

    static Map<String, Object> ok(Object content) {
        return obj("code", 200, "msg", "成功", "isSuccess", true, "content", content);
    }

    static Map<String, Object> fail(int code, String msg) {
        return obj("code", code, "msg", msg, "isSuccess", false, "content", null);
    }

    static Map<String, Object> fail(String msg) {
        return fail(500, msg);
    }

    static boolean isPublic(String path) {
        return PUBLIC.contains(path);
    }

    /** Null when the path is not an endpoint of this API. */
    Map<String, Object> call(String path, Map<String, Object> b, String token, String host) {
        Model.Session s = token == null ? null : m.sessions.get(token);
        if (!PUBLIC.contains(path) && !isKnown(path)) return null;
        if (!PUBLIC.contains(path) && s == null) return fail(10086, "登录状态已过期");
        Model.User u = s == null ? null : m.userById(s.userId);
        if (!PUBLIC.contains(path) && (u == null || u.closed)) return fail(10086, "登录状态已过期");
        Model.Store st = s == null || s.merchantCode == null ? null : m.store(s.merchantCode);
        switch (path) {
            case "sms/sendSmsCode": return sendSms(str(b, "cellPhone").trim(), "login", m.loginSms);
            case "merchant/user/autoLoginReg": return autoLoginReg(str(b, "telphone").trim(), str(b, "smsCode").trim());
            case "merchant/user/login": return login(b);
            case "merchant/user/regUser": return regUser(str(b, "telphone").trim(), str(b, "smsCode").trim());
            case "app/check": return appCheck(b, host);
            case "merchant/user/resetPwd": {
                String pwd = str(b, "newPwd").trim();
                if (pwd.length() < 8) return fail("密码长度不能少于8位");
                u.password = pwd;
                return ok(true);
            }
            case "merchant/user/loginOff":
                m.revoke(token);
                return ok(true);
            case "merchant/info/getLatestMerchantInfo": return latestMerchantInfo(u, st);
            case "merchant/user/isHasAgentOperate": return ok(u.agentOperate);
            case "merchant/info/getAppTransferPageMerchantList": return merchantList(u);
            case "merchant/user/chooseMerchant": {
                Model.Store c = m.store(str(b, "merchantCode"));
                if (c == null || c.ownerId != u.id) return fail("店铺不存在或不属于当前账号");
                Model.Session n = m.issue(u, c.merchantCode);
                return ok(obj("token", n.token, "userId", String.valueOf(u.id), "merchantCode", c.merchantCode));
            }
            case "merchant/jurisdiction/getUserPermissionForAPP":
                return ok(st == null ? new ArrayList<>() : u.accountType == 1 ? ALL_PERMISSIONS : STAFF_PERMISSIONS);
            case "merchant/user/getUserDetail":
                return ok(obj("userId", String.valueOf(u.id), "userCode", u.userCode, "userName", u.userName,
                        "telphone", u.phone, "avatar", u.avatar.isEmpty() ? "" : BackendServer.RES + u.avatar));
            case "official/getCustomerInfo": {
                Model.ImAccount cs = m.customerService;
                if (cs == null) return fail("暂无客服在线");
                return ok(obj("easeMobId", cs.id, "nickName", cs.nickName, "avatar", cs.avatar));
            }
            case "sms/sendCloseAccountSmsCode": {
                String phone = str(b, "cellPhone").trim();
                if (!phone.equals(u.phone)) return fail("手机号与当前账号不一致");
                return sendSms(phone, "closeAccount", m.closeSms);
            }
            case "merchant/user/closeAccount": return closeAccount(u, str(b, "telphone").trim(), str(b, "smsCode").trim());
            case "push/regPush":
                u.pushToken = str(b, "deviceToken");
                return ok(true);
            case "merchant/qddMerchantNotice/getList": return notices(b, st);
        }
        // Every endpoint below works on the session's store.
        if (st == null) return fail("请先选择店铺");
        switch (path) {
            case "merchant/data/getRealTimeData": return realTimeData(st);
            case "goods/QddGoodsInfo/getMerchantGoodsCount": {
                int pass = 0, refuse = 0, draft = 0;
                for (Model.Good g : m.goods) {
                    if (!g.merchantCode.equals(st.merchantCode)) continue;
                    if (g.approveStatus == 2) pass++;
                    if (g.approveStatus == 3) refuse++;
                    if (g.approveStatus == 0) draft++;
                }
                return ok(obj("auditPassCount", "" + pass, "auditRefuseCount", "" + refuse, "draftCount", "" + draft));
            }
            case "goods/QddGoodsInfo/getGoodList": return goodList(b, st);
            case "goods/QddGoodsInfo/shelfGoodByIds": return shelve(b, st);
            case "goods/QddGoodsInfo/deleteGoodDraftRequest": {
                Model.Good g = m.good(str(b, "goodId"));
                if (g == null || !g.merchantCode.equals(st.merchantCode)) return fail("商品不存在");
                if (g.approveStatus != 0) return fail("只能删除草稿中的商品");
                m.goods.remove(g);
                return ok(true);
            }
            case "order/QddOrderVerify/verifyCode": return verify(u, st, str(b, "verifyCode").trim());
            case "order/QddOrderVerify/getOrderVerifyPageList": return verifyRecords(b, st);
        }
        return null;
    }

    private static boolean isKnown(String path) {
        return Arrays.asList("merchant/user/resetPwd", "merchant/user/loginOff", "merchant/info/getLatestMerchantInfo",
                "merchant/user/isHasAgentOperate", "merchant/info/getAppTransferPageMerchantList", "merchant/user/chooseMerchant",
                "merchant/jurisdiction/getUserPermissionForAPP", "merchant/user/getUserDetail", "official/getCustomerInfo",
                "sms/sendCloseAccountSmsCode", "merchant/user/closeAccount", "push/regPush", "merchant/qddMerchantNotice/getList",
                "merchant/data/getRealTimeData", "goods/QddGoodsInfo/getMerchantGoodsCount", "goods/QddGoodsInfo/getGoodList",
                "goods/QddGoodsInfo/shelfGoodByIds", "goods/QddGoodsInfo/deleteGoodDraftRequest", "order/QddOrderVerify/verifyCode",
                "order/QddOrderVerify/getOrderVerifyPageList").contains(path);
    }

    private Map<String, Object> sendSms(String phone, String purpose, Map<String, Model.Sms> pool) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        Model.Sms sms = new Model.Sms();
        sms.phone = phone;
        sms.purpose = purpose;
        sms.code = Model.random("0123456789", 6);
        sms.sentAt = m.now();
        sms.expiresAt = sms.sentAt + Model.SMS_TTL;
        pool.put(phone, sms); // replaces the earlier code: one live code per phone and purpose
        m.outbox.add(sms);
        // The code only goes to standard output and the model's outbox list, so no text message
        // reaches the phone here, unlike the real backend's SMS endpoint, which sends it to the
        // phone.
        System.out.println("[SMS to " + phone + "] 【商家助手】您的" + ("login".equals(purpose) ? "登录/注册" : "注销账号")
                + "验证码是 " + sms.code + "，5分钟内有效，请勿泄露。");
        return ok(true);
    }

    /** Consumes the live code; null when it matched, else the reason. */
    private String useSms(Map<String, Model.Sms> pool, String phone, String code) {
        Model.Sms sms = pool.get(phone);
        if (code.isEmpty()) return "请输入验证码";
        if (sms == null || sms.used || !sms.code.equals(code)) return "验证码错误";
        if (m.now() > sms.expiresAt) return "验证码已过期，请重新获取";
        sms.used = true;
        return null;
    }

    private Model.User newUser(String phone) {
        Model.User u = new Model.User();
        u.id = ++m.nextId;
        u.userCode = "U" + u.id;
        u.phone = phone;
        u.userName = "";
        u.avatar = "";
        u.approveStatus = 0;
        m.users.add(u);
        return u;
    }

    private Map<String, Object> loginContent(Model.User u, Boolean isReg) {
        Model.Session s = m.issue(u, null);
        Map<String, Object> c = obj("token", s.token, "userCode", u.userCode, "userId", String.valueOf(u.id),
                "accountType", u.accountType, "telphone", u.phone, "registerSource", u.registerSource);
        if (isReg != null) c.put("isReg", isReg);
        return c;
    }

    private Map<String, Object> autoLoginReg(String phone, String code) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        Model.User u = m.userByPhone(phone);
        if (u != null && u.closed) return fail("该账号已注销");
        String err = useSms(m.loginSms, phone, code);
        if (err != null) return fail(err);
        boolean isReg = u == null;
        if (isReg) u = newUser(phone);
        return ok(loginContent(u, isReg));
    }

    private Map<String, Object> login(Map<String, Object> b) {
        int type = Json.num(b, "loginType", 0);
        if (type == 1) {
            String code = str(b, "userCode").trim();
            Model.User u = null;
            for (Model.User x : m.users) if (x.userCode.equals(code) || x.phone.equals(code)) u = x;
            if (u == null) return fail(5003, "账号不存在");
            if (u.closed) return fail(5003, "该账号已注销");
            if (u.password == null || u.password.isEmpty()) return fail(5003, "该账号未设置密码，请使用验证码登录");
            if (!u.password.equals(str(b, "password"))) return fail(5001, "账号或密码错误");
            return ok(loginContent(u, null));
        }
        if (type == 2) {
            String phone = str(b, "telphone").trim();
            Model.User u = m.userByPhone(phone);
            if (u == null) return fail("该手机号未注册");
            if (u.closed) return fail("该账号已注销");
            String err = useSms(m.loginSms, phone, str(b, "smsCode").trim());
            if (err != null) return fail(err);
            return ok(loginContent(u, null));
        }
        return fail("不支持的登录方式");
    }

    private Map<String, Object> regUser(String phone, String code) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        Model.User old = m.userByPhone(phone);
        if (old != null) return fail(old.closed ? "该手机号的账号已注销" : "该手机号已注册，请直接登录");
        String err = useSms(m.loginSms, phone, code);
        if (err != null) return fail(err);
        return ok(loginContent(newUser(phone), true));
    }

    private Map<String, Object> closeAccount(Model.User u, String phone, String code) {
        if (!phone.equals(u.phone)) return fail("手机号与当前账号不一致");
        String err = useSms(m.closeSms, phone, code);
        if (err != null) return fail(err);
        u.closed = true;
        for (Model.Session s : new ArrayList<>(m.sessions.values())) if (s.userId == u.id) m.revoke(s.token);
        return ok(true);
    }

    static boolean canOperate(Model.Store st) {
        return st != null && (st.approveStatus == 2 || (st.approveStatus <= 1 && st.existActive));
    }

    private Map<String, Object> latestMerchantInfo(Model.User u, Model.Store st) {
        Object info = u.approveStatus == null ? null : obj("id", u.id, "approveStatus", u.approveStatus,
                "refuseReason", u.refuseReason, "businessCode", "B" + u.id);
        return ok(obj("hasMerchant", st != null,
                "merchantName", st == null ? "" : st.merchantName,
                "merchantCode", st == null ? "" : st.merchantCode,
                "merchantId", st == null ? 0 : st.id,
                "approveStatus", st == null ? 0 : st.approveStatus,
                "existActive", st != null && st.existActive,
                "isCanOperate", canOperate(st),
                "firstCategory", st == null ? "" : st.firstCategory,
                "decorateType", 0, "earnestMoney", "0", "refuseReason", null,
                "businessStatusInfo", info));
    }

    private Map<String, Object> merchantList(Model.User u) {
        Map<String, List<Object>> byCategory = new LinkedHashMap<>();
        for (Model.Store s : m.stores) {
            if (s.ownerId != u.id) continue;
            byCategory.computeIfAbsent(s.firstCategoryName, k -> new ArrayList<>()).add(obj("merchantCode", s.merchantCode,
                    "merchantName", s.merchantName, "merchantId", s.id, "secondCategoryName", s.secondCategoryName,
                    "approveStatus", s.approveStatus, "shopLogo", s.shopLogo, "existActive", s.existActive,
                    "firstCategory", s.firstCategory, "firstCategoryName", s.firstCategoryName,
                    "user", obj("hasCustomerService", s.hasCustomerService, "easeMobId", s.easeMobId, "easeMobPwd", s.easeMobPwd)));
        }
        List<Object> out = new ArrayList<>();
        byCategory.forEach((k, v) -> out.add(obj("firstCategoryName", k, "merchantList", v)));
        return ok(out);
    }

    private Map<String, Object> realTimeData(Model.Store st) {
        LocalDate today = Model.local(m.now()).toLocalDate();
        Map<String, Object> c = new LinkedHashMap<>();
        for (int back = 0; back <= 1; back++) {
            LocalDate day = today.minusDays(back);
            int payNum = 0, visitNum = 0;
            BigDecimal amount = BigDecimal.ZERO;
            Set<String> payers = new HashSet<>(), visitors = new HashSet<>();
            for (Model.Order o : m.orders) {
                if (!o.merchantCode.equals(st.merchantCode) || !Model.local(o.payTime).toLocalDate().equals(day)) continue;
                payNum++;
                amount = amount.add(new BigDecimal(o.payAmount));
                payers.add(o.buyer);
            }
            for (String[] v : m.visits) {
                if (!v[0].equals(st.merchantCode) || !Model.local(Long.parseLong(v[2])).toLocalDate().equals(day)) continue;
                visitNum++;
                visitors.add(v[1]);
            }
            put(c, back, "payNum", "" + payNum);
            put(c, back, "payAmount", amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            put(c, back, "payPersonNum", "" + payers.size());
            // Per TodayDataBean's comments, visitNum counts visitors and visitPersonNum counts visits.
            put(c, back, "visitNum", "" + visitors.size());
            put(c, back, "visitPersonNum", "" + visitNum);
        }
        return ok(c);
    }

    /** Today's figure under its name, yesterday's under "last" + Name. */
    private static void put(Map<String, Object> c, int back, String name, String value) {
        c.put(back == 0 ? name : "last" + Character.toUpperCase(name.charAt(0)) + name.substring(1), value);
    }

    private static Map<String, Object> page(List<?> all, Map<String, Object> b, int defSize) {
        int index = Math.max(1, Json.num(b, "pageIndex", 1));
        int size = Math.min(100, Math.max(1, Json.num(b, "pageSize", defSize)));
        int from = Math.min(all.size(), (index - 1) * size);
        return obj("totalCount", all.size(), "pageIndex", index, "pageSize", size,
                "data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private Map<String, Object> goodView(Model.Good g) {
        return obj("id", String.valueOf(g.id), "goodCode", g.goodCode, "merchantCode", g.merchantCode, "goodTitle", g.goodTitle,
                "goodDesc", g.goodDesc, "discountPrice", g.discountPrice, "originalPrice", g.originalPrice, "sales", "" + g.sales,
                "stock", g.stock, "goodHeadImage", g.goodHeadImage.isEmpty() ? "" : BackendServer.RES + g.goodHeadImage,
                "approveStatus", g.approveStatus, "shelfStatus", g.shelfStatus, "goodFirstCategory", g.goodFirstCategory,
                "goodFirstCategoryName", g.goodFirstCategoryName, "goodSecondCategory", g.goodSecondCategory,
                "goodSecondCategoryName", g.goodSecondCategoryName, "createTime", Model.fmt(g.createTime),
                "applyTime", Model.fmt(g.createTime), "shelfTime", Model.fmt(g.shelfTime), "shelfFirstTime", Model.fmt(g.shelfFirstTime),
                "hasDeleted", false, "goodAuditDto", obj("applyTime", Model.fmt(g.createTime), "approveStatus", g.approveStatus,
                        "createTime", Model.fmt(g.createTime), "refuseReason", g.refuseReason));
    }

    private Map<String, Object> goodList(Map<String, Object> b, Model.Store st) {
        Map<String, Object> search = Json.map(b, "search");
        int approve = Json.num(search, "approveStatus", -1), shelf = Json.num(search, "shelfStatus", -1);
        List<Model.Good> hits = new ArrayList<>();
        for (Model.Good g : m.goods) {
            if (!g.merchantCode.equals(st.merchantCode)) continue;
            if (approve >= 0 && g.approveStatus != approve) continue;
            if (shelf >= 0 && g.shelfStatus != shelf) continue;
            hits.add(g);
        }
        hits.sort(Comparator.comparingLong((Model.Good g) -> g.createTime).thenComparingInt(g -> g.id).reversed());
        List<Object> views = new ArrayList<>();
        for (Model.Good g : hits) views.add(goodView(g));
        return ok(page(views, b, 10));
    }

    private Map<String, Object> shelve(Map<String, Object> b, Model.Store st) {
        int to = Json.num(b, "shelfStatus", 0);
        if (to != 1 && to != 2) return fail("上下架状态不正确");
        List<Model.Good> picked = new ArrayList<>();
        for (Object id : Json.list(b, "goodIds")) {
            Model.Good g = m.good(String.valueOf(id instanceof Double ? ((Double) id).longValue() : id));
            if (g == null || !g.merchantCode.equals(st.merchantCode)) return fail("商品不存在");
            if (g.approveStatus != 2) return fail("商品「" + g.goodTitle + "」未审核通过，不能上下架");
            picked.add(g);
        }
        if (picked.isEmpty()) return fail("请选择商品");
        for (Model.Good g : picked) {
            g.shelfStatus = to;
            if (to == 2) {
                g.shelfTime = m.now();
                if (g.shelfFirstTime == 0) g.shelfFirstTime = g.shelfTime;
            }
        }
        return ok(true);
    }

    private Map<String, Object> verify(Model.User u, Model.Store st, String code) {
        if (code.isEmpty()) return fail("请输入核销码");
        Model.Order o = null;
        for (Model.Order x : m.orders) if (x.verifyCode.equals(code)) o = x;
        if (o == null) return fail("核销码不存在");
        if (!o.merchantCode.equals(st.merchantCode)) return fail("非本店订单，不能核销");
        if (o.used) return fail("该核销码已核销（" + Model.fmt(o.verifyTime) + "）");
        if (o.refunded) return fail("该订单已退款，不能核销");
        if (o.expireTime != 0 && m.now() > o.expireTime) return fail("核销码已过期");
        o.used = true;
        o.verifyTime = m.now();
        Model.Record r = new Model.Record();
        r.verifyCode = o.verifyCode;
        r.orderCode = o.orderCode;
        r.payAmount = o.payAmount;
        r.goodTitle = o.goodTitle;
        r.goodHeadImage = o.goodHeadImage;
        r.merchantCode = o.merchantCode;
        r.merchantUserCode = u.userCode;
        r.createTime = o.verifyTime;
        m.records.add(r);
        m.notice(st.merchantCode, "1", "订单核销成功", "订单" + o.orderCode + "（" + o.goodTitle + "）已核销，核销码" + o.verifyCode, o.verifyTime);
        return ok(recordView(r));
    }

    private static Map<String, Object> recordView(Model.Record r) {
        return obj("verifyCode", r.verifyCode, "merchantUserCode", r.merchantUserCode, "createTime", Model.fmt(r.createTime),
                "orderCode", r.orderCode, "payAmount", r.payAmount, "goodTitle", r.goodTitle, "goodHeadImage", r.goodHeadImage);
    }

    private Map<String, Object> verifyRecords(Map<String, Object> b, Model.Store st) {
        String range = str(Json.map(b, "search"), "createTime").trim();
        LocalDate from, to;
        try {
            LocalDate today = Model.local(m.now()).toLocalDate();
            String[] p = range.isEmpty() ? new String[]{today.toString(), today.toString()} : range.split("~");
            from = LocalDate.parse(p[0].trim());
            to = LocalDate.parse(p[p.length - 1].trim());
        } catch (RuntimeException e) {
            return fail("核销时间格式不正确");
        }
        List<Model.Record> hits = new ArrayList<>();
        for (Model.Record r : m.records) {
            LocalDate d = Model.local(r.createTime).toLocalDate();
            if (r.merchantCode.equals(st.merchantCode) && !d.isBefore(from) && !d.isAfter(to)) hits.add(r);
        }
        hits.sort(Comparator.comparingLong((Model.Record r) -> r.createTime).reversed());
        List<Object> views = new ArrayList<>();
        for (Model.Record r : hits) views.add(recordView(r));
        return ok(page(views, b, 10));
    }

    private Map<String, Object> notices(Map<String, Object> b, Model.Store st) {
        String type = str(Json.map(b, "search"), "msgType");
        boolean asc = Json.bool(b, "asc");
        boolean byTime = "createTime".equals(str(b, "field"));
        List<Model.Notice> hits = new ArrayList<>();
        for (Model.Notice n : m.notices) {
            boolean mine = n.merchantCode == null || (st != null && n.merchantCode.equals(st.merchantCode));
            if (mine && (type.isEmpty() || type.equals(n.msgType))) hits.add(n);
        }
        Comparator<Model.Notice> c = byTime ? Comparator.comparingLong(n -> n.createTime) : Comparator.comparingInt(n -> n.id);
        hits.sort(asc ? c : c.reversed());
        List<Object> views = new ArrayList<>();
        for (Model.Notice n : hits) {
            views.add(obj("id", n.id, "msgType", n.msgType, "msgTitle", n.msgTitle, "msg", n.msg, "createTime", Model.fmt(n.createTime)));
        }
        return ok(page(views, b, 20));
    }

    private Map<String, Object> appCheck(Map<String, Object> b, String host) {
        int installed = Json.num(b, "versionCode", 0);
        Map<String, Object> latest = null;
        for (Map<String, Object> v : m.versions) {
            if (Json.num(v, "apkName", 0) != Json.num(b, "apkName", -1) || Json.num(v, "apkType", 0) != Json.num(b, "apkType", -1)) continue;
            if (latest == null || Json.num(v, "versionCode", 0) > Json.num(latest, "versionCode", 0)) latest = v;
        }
        if (latest == null || Json.num(latest, "versionCode", 0) <= installed) {
            Map<String, Object> r = ok(null);
            r.put("msg", "已是最新版本");
            return r;
        }
        return ok(obj("versionCode", Json.num(latest, "versionCode", 0), "versionName", str(latest, "versionName"),
                "isForce", Json.bool(latest, "isForce"), "updateContent", str(latest, "updateContent"),
                "url", "https://" + (host.isEmpty() ? "api.example" : host) + "/app/download/" + str(latest, "file")));
    }

    Map<String, Object> upload(String token, String fileSource, String fileName, byte[] data) {
        if (token == null || !m.sessions.containsKey(token)) return fail(10086, "登录状态已过期");
        if (data == null || data.length == 0) return fail("请选择要上传的文件");
        String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String dir = fileSource.replaceAll("[^A-Za-z0-9_-]", "");
        String path = "upload/" + (dir.isEmpty() ? "common" : dir) + "/" + (++m.nextId) + "_" + (safe.isEmpty() ? "file" : safe);
        m.uploads.put(path, data);
        return ok(obj("path", path, "url", BackendServer.RES + path, "size", data.length));
    }
}
