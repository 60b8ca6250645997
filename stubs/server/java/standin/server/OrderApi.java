// Part of the backend stand-in: orders (create and pay, re-pay, status, list, detail), evaluation and direct pay.
package standin.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.server.State.money;
import static standin.server.StandInServer.GSON;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.page;

public final class OrderApi {
    static final long EVALUATE_DAYS = 7;
    private static int detailSeq = 100;

    private OrderApi() {
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** Prepay data for the client SDK: WeChat's PayReq fields (1) or Alipay's {orderStr} (2), as JSON text without '/'. */
    static String prepay(State st, int payType, String orderCode, double amount, String subject) throws Exception {
        String ts = String.valueOf(st.now() / 1000), nonce = st.hex(16);
        if (payType == 1) {
            String prepayId = "wx" + st.hex(14);
            String sign = md5("appid=wxstandin0000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid="
                    + prepayId + "&timestamp=" + ts + "&key=standin");
            return GSON.toJson(m("appid", "wxstandin0000000", "partnerid", "1900000000", "prepayid", prepayId,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign));
        }
        String biz = GSON.toJson(m("out_trade_no", orderCode, "total_amount", State.fmt(amount), "subject", subject,
                "product_code", "QUICK_MSECURITY_PAY"));
        String body = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(State.date(st.now(), "yyyy-MM-dd HH:mm:ss"), "UTF-8") + "&version=1.0";
        return GSON.toJson(m("orderStr", body + "&sign=" + md5(body + nonce)));
    }

    static Map<String, Object> payResult(String code, int type, int status, String msg, String payreturn) {
        return m("orderCode", code, "type", type, "status", status, "msg", msg, "payreturn", payreturn);
    }

    static void checkPayType(int payType, boolean balance) {
        if (payType != 1 && payType != 2 && !(balance && payType == 4)) throw fail("不支持的支付方式");
    }

    /** Pays an order from the balance: deducts, logs, uses the coupon, adds growth. */
    static StandInServer.Reply payWithBalance(State st, State.User u, State.Order o) {
        State.UserCoupon uc = st.userCoupons.get(o.voucherMemberId == null ? "" : o.voucherMemberId);
        if (uc != null && uc.used) throw fail("优惠券已被使用");
        if (u.balance < o.price) throw fail("余额不足").with(payResult(o.orderCode, 0, 2, "余额不足", "余额不足"));
        boolean first = true;
        for (State.Order x : st.ordersOf(u)) first &= x.status != 2;
        st.balanceChange(u, -o.price, "购物消费");
        o.status = 2;
        o.payType = 4;
        o.paidAt = st.now();
        if (uc != null) {
            uc.used = true;
            uc.orderCode = o.orderCode;
        }
        if (first) for (State.Coupon c : st.coupons.values()) if ("firstOrder".equals(c.group)) o.granted.add(st.grant(u, c));
        if (o.mxSaving > 0) {
            u.mxConsume = money(u.mxConsume + o.price);
            u.mxGoods = money(u.mxGoods + o.mxSaving);
            u.mxVoucher = money(u.mxVoucher + o.couponPrice);
        }
        o.empirical = (int) Math.floor(o.price);
        st.addGrowth(u, o.empirical, "购物订单" + o.orderCode);
        return ok("支付成功", payResult(o.orderCode, 1, 1, "支付成功", "余额支付成功"));
    }

    static State.Order create(State st, State.User u, String shop, CartApi.Calc c) {
        State.Order o = new State.Order();
        o.orderCode = st.nextCode("");
        o.userId = u.id;
        o.shopCode = shop;
        o.createDate = st.now();
        o.originalPrice = c.original;
        o.price = c.payable;
        o.couponPrice = c.coupon;
        o.vipSaving = c.vipSaving;
        o.mxSaving = c.supportMx == 1 ? c.mxSaving : 0;
        o.voucherMemberId = c.applied == null ? "" : c.applied.voucherMemberId;
        for (State.Line l : c.sel) {
            State.Good g = st.good(shop, l.gbk);
            State.OrderLine ol = new State.OrderLine();
            ol.detailId = ++detailSeq;
            ol.gbk = g.goodsGbk;
            ol.goodsCode = g.goodsCode;
            ol.name = g.goodsName;
            ol.num = l.num;
            ol.dayDistribution = g.dayDistribution;
            ol.originalPrice = g.originalPrice;
            ol.memberPrice = g.memberPrice;
            ol.price = money(g.total(l.num) / l.num);
            ol.promo = g.promo;
            ol.imagePath = CartApi.img(st, g);
            o.lines.add(ol);
        }
        // the selected lines move from the cart into the order, paid or not
        st.cart(u.id, shop).values().removeAll(c.sel);
        st.orders.put(o.orderCode, o);
        return o;
    }

    /** An unpaid order from the user's selected cart lines, as 166 leaves one for WeChat/Alipay (tests set orders up with it). */
    public static State.Order pending(State st, State.User u, String shop) {
        return create(st, u, shop, CartApi.calc(st, u, shop, "", "0", true));
    }

    static List<Map<String, Object>> lines(State.Order o) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (State.OrderLine ol : o.lines) {
            Map<String, Object> v = m("detailId", ol.detailId, "goodCode", ol.goodsCode, "goodsCode", ol.goodsCode,
                    "goodsGBK", ol.gbk, "goodsName", ol.name, "num", ol.num, "originalPrice", ol.originalPrice,
                    "discountPrice", ol.memberPrice, "price", ol.price, "imagePath", ol.imagePath,
                    "dayDistribution", ol.dayDistribution, "promotionType", ol.promo == null ? 0 : 7);
            if (ol.promo != null) {
                v.put("promotionCode", ol.promo.code);
                v.put("promotionName", ol.promo.name);
                v.put("promotionAlias", ol.promo.alias);
            }
            // every line has its rating, empty until it is rated
            v.put("codVo", m("content", ol.comment, "level", ol.level, "detailId", ol.detailId));
            l.add(v);
        }
        return l;
    }

    static Map<String, Object> info(State st, State.Order o) {
        State.Shop s = st.shop(o.shopCode);
        return m("orderCode", o.orderCode, "price", o.price, "originalPrice", o.originalPrice, "couponPrice", o.couponPrice,
                "saveingPrice", money(o.originalPrice - o.price), "vipsavingPrice", o.vipSaving, "mxSavingAmount", o.mxSaving,
                "createDate", o.createDate, "status", o.status, "payType", o.payType, "shopCode", o.shopCode,
                "shopName", s == null ? "" : s.shopName, "voucherMemberId", o.voucherMemberId, "orderGoods", lines(o));
    }

    static Map<String, Object> row(State st, State.Order o) {
        int num = 0;
        boolean fresh = false;
        for (State.OrderLine ol : o.lines) {
            num += ol.num;
            fresh |= ol.dayDistribution == 10;
        }
        boolean canComment = o.status == 2 && st.now() - o.paidAt <= EVALUATE_DAYS * State.DAY;
        State.Shop s = st.shop(o.shopCode);
        return m("orderCode", o.orderCode, "num", num, "price", o.price, "status", o.status, "createDate", o.createDate,
                "revertPrice", "0.00", "empirical", o.empirical, "hasFresh", fresh, "isHasFresh", fresh,
                "comment", canComment ? 1 : 0, "shopName", s == null ? "" : s.shopName, "orderGoods", lines(o));
    }

    static StandInServer.Raw status(int status, String des) {
        StandInServer.Raw raw = new StandInServer.Raw(GSON.toJson(m("code", status, "des", des)).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
        raw.status = status;
        return raw;
    }

    static State.Order mine(State st, State.User u, String code) {
        State.Order o = st.order(code);
        if (o == null || o.userId != u.id) throw fail("订单不存在");
        return o;
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 166 order from the selected cart lines and pay (balance now; WeChat/Alipay: prepay data, order stays unpaid)
        s.route("app/order_and_pay_v1", r -> {
            State.User u = r.user();
            String shop = CartApi.shopOf(st, r), vm = r.s("vMemberId");
            int payType = r.i("payType", 0);
            checkPayType(payType, true);
            CartApi.Calc c = CartApi.calc(st, u, shop, vm, vm.isEmpty() ? "0" : "", true);
            if (c.sel.isEmpty()) throw fail("请选择要结算的商品");
            if (!vm.isEmpty() && c.applied == null) throw fail("优惠券不可用");
            if (payType != 4 && c.payable <= 0) throw fail("支付金额为0,请使用余额支付");
            if (payType == 4 && u.balance < c.payable)
                throw fail("余额不足").with(payResult("", 0, 2, "余额不足", "余额不足"));
            State.Order o = create(st, u, shop, c);
            if (payType == 4) return payWithBalance(st, u, o);
            o.payType = payType;
            return ok("下单成功", payResult(o.orderCode, 0, 0, "待支付", prepay(st, payType, o.orderCode, o.price, "购物订单")));
        });
        // 167 pay an unpaid order again (within 5 minutes of its creation)
        s.route("app/do_wait_pay_v1", r -> {
            State.User u = r.user();
            State.Order o = mine(st, u, r.s("orderCode"));
            int payType = r.i("payType", 0);
            checkPayType(payType, true);
            if (o.status == 2) throw fail("订单已支付");
            if (o.status != 0) throw fail("订单已超时");
            if (payType == 4) return payWithBalance(st, u, o);
            if (o.price <= 0) throw fail("支付金额为0,请使用余额支付");
            o.payType = payType;
            return ok("下单成功", payResult(o.orderCode, 0, 0, "待支付", prepay(st, payType, o.orderCode, o.price, "购物订单")));
        });
        // 157 "SUCCESS" only for a paid order
        s.route("app/query_order_statu", r -> {
            State.Order o = mine(st, r.user(), r.s("orderCode"));
            return ok(o.status == 2 ? "SUCCESS" : o.status == 0 ? "NOTPAY" : "CLOSED");
        });
        // 130 server time (ms)
        s.route("app/get_now_date", r -> ok(st.now()));
        // 128 order detail
        s.route("app/get_app_order_by_ordercode", r -> ok(info(st, mine(st, r.user(), r.s("orderCode")))));
        // 106 order list: orderStatus 0 unpaid, 2 done, other = all
        s.route("app/get_app_order_list", r -> {
            State.User u = r.user();
            int status = r.i("orderStatus", 100);
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Order o : st.ordersOf(u)) if ((status != 0 && status != 2) || o.status == status) l.add(row(st, o));
            return ok(page(l, r.i("pageNum", 1), r.i("pageSize", 10)));
        });
        // evaluate (raw POST ?token&orderCode, body [{content, level, detailId}]): fresh lines of a paid order, once.
        // The app reads only the HTTP status: a failure answers 404 (unknown order) or 400.
        s.route("app/evaluate", r -> {
            try {
                State.User u = r.user();
                State.Order o = st.order(r.s("orderCode"));
                if (o == null || o.userId != u.id) return status(404, "订单不存在");
                if (o.status != 2) throw fail("订单未完成");
                for (State.OrderLine ol : o.lines) if (ol.comment != null) throw fail("该订单已评价");
                int n = 0;
                for (JsonElement e : r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    for (State.OrderLine ol : o.lines) {
                        if (c.has("detailId") && ol.detailId == c.get("detailId").getAsInt() && ol.dayDistribution == 10
                                && c.has("content") && !c.get("content").getAsString().trim().isEmpty()) {
                            ol.comment = c.get("content").getAsString().trim();
                            ol.level = c.has("level") && !c.get("level").isJsonNull() ? c.get("level").getAsInt() : 1;
                            n++;
                        }
                    }
                }
                return ok("评论成功", n);
            } catch (StandInServer.Fail f) {
                return status(f.code == 401 ? 401 : 400, f.getMessage());
            }
        });
        // 170 amount of a "TP..." direct-pay code, 171 pay it from the balance
        s.route("app/get_direct_pay_amount", r -> {
            r.user();
            State.DirectCode d = st.directCodes.get(r.s("gbk"));
            if (d == null) throw fail("付款码无效");
            return ok(m("amount", d.amount, "gbk", d.code));
        });
        s.route("app/direct_to_pay", r -> {
            State.User u = r.user();
            State.DirectCode d = st.directCodes.get(r.s("gbk"));
            if (d == null) throw fail("付款码无效");
            if (u.balance < d.amount) throw fail("余额不足");
            State.Shop shop = st.shop(r.s("shopCode"));
            st.balanceChange(u, -d.amount, "扫码付款" + (shop == null ? "" : " " + shop.shopName));
            st.addGrowth(u, (int) Math.floor(d.amount), "扫码付款");
            st.directPayments.add(d.code + " " + u.id + " " + d.amount);
            return ok("支付成功", m("amount", d.amount, "balance", State.fmt(u.balance)));
        });
    }
}
