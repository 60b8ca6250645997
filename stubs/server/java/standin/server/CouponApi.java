// Part of the backend stand-in: coupon centre, receiving, my coupons, cart coupons and granted-coupon popups.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.server.State.money;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.page;

final class CouponApi {
    private CouponApi() {
    }

    static boolean alive(State st, State.UserCoupon uc) {
        return !uc.used && st.now() >= uc.validStartTime && st.now() <= uc.validEndTime;
    }

    static boolean inShop(State.Coupon c, String shopCode) {
        return c.shops.isEmpty() || c.shops.contains(shopCode);
    }

    /** What the coupon takes off these lines in this shop, 0 when it can't be used. */
    static double discount(State st, State.UserCoupon uc, String shopCode, List<State.Line> sel) {
        State.Coupon c = st.coupons.get(uc.voucherId);
        if (!alive(st, uc) || !inShop(c, shopCode)) return 0;
        double eligible = 0;
        for (State.Line l : sel) {
            State.Good g = st.good(shopCode, l.gbk);
            if (g != null && (c.goods.isEmpty() || c.goods.contains(l.gbk))) eligible += g.total(l.num);
        }
        eligible = money(eligible);
        return eligible <= 0 || eligible < c.billAmountCondition ? 0 : Math.min(c.presentAmount, eligible);
    }

    /** A CouPon: the template c, with the user's copy uc when the user holds one. */
    static Map<String, Object> view(State st, State.Coupon c, State.UserCoupon uc, State.User u, boolean canUse) {
        long now = st.now();
        List<String> shopNames = new ArrayList<>(), goodNames = new ArrayList<>();
        for (String s : c.shops) shopNames.add(st.shop(s) == null ? s : st.shop(s).shopName);
        for (String g : c.goods) goodNames.add(st.goods.containsKey(g) ? st.goods.get(g).goodsName : g);
        return m("voucherId", c.voucherId, "name", c.name, "type", c.type,
                "typeName", "exclusive".equals(c.type) ? "无门槛券" : "满减券",
                "billAmountCondition", c.billAmountCondition, "presentAmount", c.presentAmount,
                "sendStartTime", c.sendStartTime, "sendEndTime", c.sendEndTime, "sendEnd", now > c.sendEndTime || c.stock <= 0,
                "draw", uc != null || (u != null && st.drew(u, c.voucherId)),
                "validStartTime", uc != null ? uc.validStartTime : Math.max(now, c.sendStartTime),
                "validEndTime", uc != null ? uc.validEndTime : Math.max(now, c.sendStartTime) + c.validDays * State.DAY,
                "validEnd", uc != null && now > uc.validEndTime, "canUse", canUse, "use", uc != null && uc.used,
                "isCanBeShared", c.shareable, "shopNames", shopNames.isEmpty() ? null : shopNames,
                "goodNames", goodNames.isEmpty() ? null : goodNames,
                "voucherMemberId", uc == null ? null : uc.voucherMemberId);
    }

    static Map<String, Object> mine(State st, State.User u, String vm) {
        State.UserCoupon uc = st.userCoupons.get(vm);
        return view(st, st.coupons.get(uc.voucherId), uc, u, alive(st, uc));
    }

    /** The user's coupons among the ids, or null when none (the popups show any list given). */
    static List<Map<String, Object>> popup(State st, State.User u, List<String> vms) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String vm : vms) l.add(mine(st, u, vm));
        return l.isEmpty() ? null : l;
    }

    /** Centre coupons open now (when = 0) or opening later (when = 1). */
    static List<State.Coupon> centre(State st, int when) {
        List<State.Coupon> l = new ArrayList<>();
        long now = st.now();
        for (State.Coupon c : st.coupons.values()) {
            if (!"center".equals(c.group)) continue;
            if (when == 0 ? c.sendStartTime <= now && now <= c.sendEndTime : c.sendStartTime > now) l.add(c);
        }
        return l;
    }

    static List<Map<String, Object>> undrawn(State st, State.User u, int max) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (State.Coupon c : centre(st, 0)) if (l.size() < max && c.stock > 0 && !st.drew(u, c.voucherId)) l.add(view(st, c, null, u, false));
        return l;
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 114 coupon centre
        s.route("app/get_coupon_list", r -> {
            State.User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Coupon c : centre(st, 0)) l.add(view(st, c, null, u, false));
            return ok(page(l, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        // 120 receiveCoupon
        s.route("app/receive_coupon", r -> {
            State.User u = r.user();
            State.Coupon c = st.coupons.get(r.s("voucherId"));
            if (c == null || !centre(st, 0).contains(c)) throw fail("该优惠券不可领取");
            if (st.drew(u, c.voucherId)) throw fail("您已经领取过了");
            if (c.stock <= 0) throw fail("优惠券已领完");
            c.stock--;
            return ok("领券成功", mine(st, u, st.grant(u, c)));
        });
        // 160 forthcoming count, 158 forthcoming list
        s.route("app/get_forthcoming_coupon_num", r -> {
            r.user();
            return ok(m("preVoucherNum", centre(st, 1).size()));
        });
        s.route("app/get_forthcomming_coupons", r -> {
            State.User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Coupon c : centre(st, 1)) l.add(view(st, c, null, u, false));
            return ok(page(l, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        // 109 my coupons: usable first, then used, then expired
        s.route("app/get_my_coupon_list", r -> {
            State.User u = r.user();
            List<State.UserCoupon> mineList = st.couponsOf(u);
            Collections.sort(mineList, Comparator.comparingInt((State.UserCoupon x) -> alive(st, x) ? 0 : x.used ? 1 : 2)
                    .thenComparingLong(x -> x.validEndTime));
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.UserCoupon uc : mineList) l.add(mine(st, u, uc.voucherMemberId));
            return ok(page(l, r.i("pageNum", 1), 10));
        });
        // 154 the user's coupons for the current cart selection, canUse marked
        s.route("app/get_shoppingcart_coupons", r -> {
            State.User u = r.user();
            String shop = CartApi.shopOf(st, r);
            List<State.Line> sel = CartApi.calc(st, u, shop, "", "0", false).sel;
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.UserCoupon uc : st.couponsOf(u)) {
                if (alive(st, uc)) l.add(view(st, st.coupons.get(uc.voucherId), uc, u, discount(st, uc, shop, sel) > 0));
            }
            return ok(l);
        });
        // 133 centre coupons not yet received (popup), 146 their count
        s.route("app/no_receive_coupon", r -> {
            List<Map<String, Object>> l = undrawn(st, r.user(), r.i("number", 99));
            return ok(l.isEmpty() ? null : l);
        });
        s.route("app/unreceive_coupon_num", r -> ok(m("couponCount", undrawn(st, r.user(), Integer.MAX_VALUE).size())));
        // 159 new-member gift coupons still usable
        s.route("app/get_new_mem_coupons", r -> {
            State.User u = r.user();
            List<String> vms = new ArrayList<>();
            for (State.UserCoupon uc : st.couponsOf(u))
                if ("newMember".equals(st.coupons.get(uc.voucherId).group) && alive(st, uc)) vms.add(uc.voucherMemberId);
            return ok(popup(st, u, vms));
        });
        // 145 coupons granted by paying this order (first order)
        s.route("app/first_order_coupon", r -> {
            State.User u = r.user();
            State.Order o = st.order(r.s("orderCode"));
            if (o == null || o.userId != u.id) throw fail("订单不存在");
            return ok(popup(st, u, o.granted));
        });
        // 172 coupons granted by the last level rise, shown once
        s.route("app/get_level_up_vouchers", r -> {
            State.User u = r.user();
            List<Map<String, Object>> l = popup(st, u, u.pendingLevelUp);
            u.pendingLevelUp.clear();
            return ok(l);
        });
    }
}
