// Part of the backend stand-in: the server's in-memory state, seeded from seed.json on the class path.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {
    public static final long DAY = 24L * 3600 * 1000, ORDER_TIMEOUT = 5 * 60 * 1000L, SMS_TTL = 5 * 60 * 1000L;

    public static class Shop {
        public String shopCode, shopName, address;
        public double lat, lng;
        public List<String> bssids = new ArrayList<>();
        public boolean maixiang;
    }

    public static class Promo {
        public String code, name, alias;
        public int n;
        public double price;
    }

    public static class Good {
        public String goodsCode, goodsGbk, goodsName, goodsSpec, cateOneCode, cateOneName, imgUrl;
        public double originalPrice, memberPrice, promotionPrice;
        public int dayDistribution;
        public Promo promo;
        public List<String> shops = new ArrayList<>();

        /** The unit price a logged-in shopper pays: the lowest of shelf, member and promotion price. */
        public double unit() {
            double u = originalPrice;
            if (memberPrice > 0) u = Math.min(u, memberPrice);
            if (promotionPrice > 0) u = Math.min(u, promotionPrice);
            return u;
        }

        /** What num units cost, with the N-for-price promotion applied to each full group. */
        public double total(int num) {
            if (promo != null && promo.n > 0) return money((num / promo.n) * promo.price + (num % promo.n) * unit());
            return money(num * unit());
        }
    }

    public static class Coupon {
        public String voucherId, name, type, group;
        public double billAmountCondition, presentAmount;
        public List<String> shops = new ArrayList<>(), goods = new ArrayList<>();
        public int sendStartDays, sendEndDays, validDays, stock, shareable;
        public long sendStartTime, sendEndTime;
    }

    public static class UserCoupon {
        public String voucherMemberId, voucherId, orderCode;
        public int userId;
        public long validStartTime, validEndTime;
        public boolean used;
    }

    public static class User {
        public int id, growth;
        public String phone, nickName, sex = "MAN", headimgurl = "", faceImg = "", referrer = "", balancePwd, lastShopCode;
        public double balance, rechargedTotal;
        public boolean freePay, wxSigned, aliSigned;
        public Map<String, Integer> maixiangDays = new HashMap<>();
        public List<String> coupons = new ArrayList<>();
        /** MaiXiang membership: shop code → expiry (ms). */
        public Map<String, Long> maixiang = new LinkedHashMap<>();
        public double mxConsume, mxGoods, mxVoucher;
        public Set<Integer> readMessages = new HashSet<>();
        public List<String> pendingLevelUp = new ArrayList<>();
        public Set<String> empiricalDone = new HashSet<>();
        public long smsVerifiedAt, pwdCheckedAt;
        public String smsVerifiedType = "";
    }

    public static class Line {
        public String gbk;
        public int num;
        public boolean selected = true;
    }

    public static class OrderLine {
        public int detailId, num, dayDistribution;
        public String gbk, goodsCode, name, imagePath, comment;
        public double originalPrice, memberPrice, price;
        public Promo promo;
        public Integer level;
    }

    public static class Order {
        public String orderCode, shopCode, voucherMemberId;
        public int userId, status, payType, empirical;
        public long createDate, paidAt;
        public double originalPrice, price, couponPrice, vipSaving, mxSaving;
        public List<OrderLine> lines = new ArrayList<>();
        /** Coupons this order's payment granted (first-order gift). */
        public List<String> granted = new ArrayList<>();
    }

    public static class BalanceLog {
        public double amount, end;
        public long time;
        public String note, dir;
    }

    public static class GrowthLog {
        public int value;
        public long time;
        public String note;
    }

    public static class Message {
        public int id, daysAgo;
        public String title, description, content;
    }

    public static class Banner {
        public int id;
        public String image, url;
    }

    public static class Article {
        public int id;
        public String title, description, html;
    }

    public static class Activity {
        public int id;
        public String title, desp, actiImg, content;
        public List<String> shops = new ArrayList<>(), levels = new ArrayList<>();
    }

    public static class Right {
        public String name, descpt, linkUrl, picture, pictureGray;
        public int isLink, linkType;
    }

    public static class Level {
        public int id, startValue, endValue;
        public String levelCode, levelName, memType, levelPic;
        public List<Right> privileges = new ArrayList<>();
    }

    public static class AppVersion {
        public int versionCode, isMust;
        public String versionName, url, updateContent;
    }

    public static class Tier {
        public double rechargeAmount, presentAmount;
    }

    public static class Sustain {
        public List<String> shops = new ArrayList<>(), coupons = new ArrayList<>();
        public double minAmount;
        public String description;
    }

    public static class Privilege {
        public String title, description, image;
    }

    public static class MaiXiang {
        public double rate;
        public int termDays;
        public Map<String, Double> fees = new HashMap<>();
        public List<Privilege> privileges = new ArrayList<>();
    }

    public static class DirectCode {
        public String code;
        public double amount;
    }

    /** A recharge or MaiXiang order waiting on WeChat/Alipay (which stay unpaid here). */
    public static class Payment {
        public String orderCode, kind, shopCode;
        public int userId, payType, status;
        public double amount, present;
        public List<String> coupons = new ArrayList<>();
        public long createDate;
    }

    public static class Feedback {
        public int userId;
        public String message, shopCode;
        public long time;
    }

    public static class Page {
        public String title, html;
    }

    static class Sms {
        String code;
        long time;
    }

    static class Seed {
        List<Shop> shops;
        List<Good> goods;
        List<DirectCode> directPay;
        List<Coupon> coupons;
        List<Tier> rechargeTiers;
        Sustain sustain;
        List<Level> levels;
        List<Banner> banners;
        List<Article> articles;
        List<Activity> activities;
        List<Message> messages;
        AppVersion appVersion;
        boolean pushSwitch;
        MaiXiang maixiang;
        List<User> users;
        Map<String, Page> pages;
    }

    public final String base;
    public final long startTime = System.currentTimeMillis();
    public final Map<String, Shop> shops = new LinkedHashMap<>();
    public final Map<String, Good> goods = new LinkedHashMap<>();
    public final Map<String, DirectCode> directCodes = new LinkedHashMap<>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();
    public final Map<String, UserCoupon> userCoupons = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, Map<String, Line>> carts = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final Map<Integer, List<BalanceLog>> balanceLogs = new HashMap<>();
    public final Map<Integer, List<GrowthLog>> growthLogs = new HashMap<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<String> doorLog = new ArrayList<>();
    public final List<String> directPayments = new ArrayList<>();
    public final Map<Integer, byte[]> faces = new HashMap<>();
    public final List<Tier> rechargeTiers;
    public final Sustain sustain;
    public final List<Level> levels;
    public final List<Banner> banners;
    public final Map<Integer, Article> articles = new LinkedHashMap<>();
    public final List<Activity> activities;
    public final List<Message> messages;
    public final AppVersion appVersion;
    public final MaiXiang maixiang;
    public final Map<String, Page> pages;
    public boolean pushSwitch;
    final Map<String, Sms> sms = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 1000, nextUserId = 20001;

    State(String base) {
        this.base = base;
        Seed s = StandInServer.GSON.fromJson(readSeed().replace("{base}", base), Seed.class);
        for (Shop x : s.shops) shops.put(x.shopCode, x);
        for (Good x : s.goods) goods.put(x.goodsGbk, x);
        for (DirectCode x : s.directPay) directCodes.put(x.code, x);
        for (Coupon c : s.coupons) {
            c.sendStartTime = startTime + c.sendStartDays * DAY;
            c.sendEndTime = startTime + c.sendEndDays * DAY;
            coupons.put(c.voucherId, c);
        }
        for (Article a : s.articles) articles.put(a.id, a);
        rechargeTiers = s.rechargeTiers;
        sustain = s.sustain;
        levels = s.levels;
        banners = s.banners;
        activities = s.activities;
        messages = s.messages;
        appVersion = s.appVersion;
        pushSwitch = s.pushSwitch;
        maixiang = s.maixiang;
        pages = s.pages;
        for (User u : s.users) {
            users.put(u.id, u);
            for (Map.Entry<String, Integer> e : u.maixiangDays.entrySet()) u.maixiang.put(e.getKey(), startTime + e.getValue() * DAY);
            for (String c : u.coupons) grant(u, coupons.get(c));
            if (u.headimgurl.isEmpty()) u.headimgurl = base + "img/avatar.png";
        }
    }

    private static String readSeed() {
        try (InputStream in = State.class.getResourceAsStream("/standin/server/seed.json")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return new String(bo.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed.json not on the class path", e);
        }
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static String fmt(double v) {
        return String.format("%.2f", v);
    }

    public static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    String nextCode(String prefix) {
        return prefix + date(now(), "yyyyMMddHHmmss") + (++seq);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- users, tokens, SMS ----

    public User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User user(int id) {
        return users.get(id);
    }

    public User byToken(String token) {
        Integer id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public String newToken(User u) {
        String t = hex(16);
        tokens.put(t, u.id);
        return t;
    }

    public User register(String phone, String referrer) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.nickName = "麦粉" + phone.substring(phone.length() - 4);
        u.headimgurl = base + "img/avatar.png";
        u.referrer = referrer;
        users.put(u.id, u);
        for (Coupon c : coupons.values()) if ("newMember".equals(c.group)) grant(u, c);
        return u;
    }

    String makeSms(String phone) {
        Sms s = new Sms();
        s.code = String.format("%04d", rnd.nextInt(10000));
        s.time = now();
        sms.put(phone, s);
        System.out.println("SMS " + phone + " " + s.code);
        return s.code;
    }

    /** True once for the right, unexpired code; the code is then used up (it stays readable for tests). */
    boolean checkSms(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || now() - s.time > SMS_TTL || !s.code.equals(code)) return false;
        s.time = 0;
        return true;
    }

    public synchronized String lastSmsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    // ---- shops, goods, carts ----

    public Shop shop(String code) {
        return code == null ? null : shops.get(code.trim().toUpperCase());
    }

    public Good good(String shopCode, String gbk) {
        Good g = goods.get(gbk);
        return g == null || (!g.shops.isEmpty() && !g.shops.contains(shopCode)) ? null : g;
    }

    public Map<String, Line> cart(int userId, String shopCode) {
        return carts.computeIfAbsent(userId + "|" + shopCode, k -> new LinkedHashMap<>());
    }

    // ---- coupons ----

    public String grant(User u, Coupon c) {
        UserCoupon uc = new UserCoupon();
        uc.voucherMemberId = "VM" + (++seq);
        uc.voucherId = c.voucherId;
        uc.userId = u.id;
        uc.validStartTime = now();
        uc.validEndTime = now() + c.validDays * DAY;
        userCoupons.put(uc.voucherMemberId, uc);
        return uc.voucherMemberId;
    }

    public List<UserCoupon> couponsOf(User u) {
        List<UserCoupon> l = new ArrayList<>();
        for (UserCoupon uc : userCoupons.values()) if (uc.userId == u.id) l.add(uc);
        return l;
    }

    boolean drew(User u, String voucherId) {
        for (UserCoupon uc : couponsOf(u)) if (uc.voucherId.equals(voucherId)) return true;
        return false;
    }

    // ---- levels, growth, balance, MaiXiang ----

    public Level levelOf(int growth) {
        Level l = levels.get(0);
        for (Level x : levels) if (growth >= x.startValue) l = x;
        return l;
    }

    /** Adds growth with a ledger line; a level rise grants the level-up coupons. */
    public void addGrowth(User u, int value, String note) {
        if (value <= 0) return;
        String before = levelOf(u.growth).levelCode;
        u.growth += value;
        GrowthLog g = new GrowthLog();
        g.value = value;
        g.time = now();
        g.note = note;
        growthLogs.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, g);
        if (levelOf(u.growth).levelCode.compareTo(before) > 0)
            for (Coupon c : coupons.values()) if ("levelUp".equals(c.group)) u.pendingLevelUp.add(grant(u, c));
    }

    /** Changes the balance with a ledger line; dir "0" = income, "1" = expense. */
    public void balanceChange(User u, double amount, String note) {
        u.balance = money(u.balance + amount);
        BalanceLog b = new BalanceLog();
        b.amount = money(Math.abs(amount));
        b.end = u.balance;
        b.time = now();
        b.note = note;
        b.dir = amount >= 0 ? "0" : "1";
        balanceLogs.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, b);
    }

    public boolean isMaixiang(User u, String shopCode) {
        Long exp = u == null || shopCode == null ? null : u.maixiang.get(shopCode);
        return exp != null && exp > now();
    }

    // ---- orders ----

    public Order order(String code) {
        Order o = orders.get(code);
        if (o != null && o.status == 0 && now() - o.createDate > ORDER_TIMEOUT) o.status = 3;
        return o;
    }

    public List<Order> ordersOf(User u) {
        List<Order> l = new ArrayList<>();
        for (String code : orders.keySet()) {
            Order o = order(code);
            if (o.userId == u.id) l.add(0, o);
        }
        return l;
    }
}
