// Part of the backend stand-in: the per-user, per-shop cart and the price calculation (member price, MaiXiang, coupon).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.State.money;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;

final class CartApi {
    private CartApi() {
    }

    /** The totals of the selected cart lines. */
    static final class Calc {
        final List<State.Line> sel = new ArrayList<>();
        double original, goods, vipSaving, mxSaving, mxRate = 1, coupon, payable;
        int num, autoFlag, supportMx = 3;
        boolean mxCheaper;
        State.UserCoupon applied;
    }

    /**
     * Prices the selected lines. Coupon: vm = the user's pick, isAuto "0" = none, otherwise the best usable one.
     */
    static Calc calc(State st, State.User u, String shopCode, String vm, String isAuto, boolean withCoupon) {
        Calc c = new Calc();
        for (State.Line l : st.cart(u.id, shopCode).values()) {
            State.Good g = st.good(shopCode, l.gbk);
            if (!l.selected || g == null) continue;
            c.sel.add(l);
            c.num += l.num;
            c.original += g.originalPrice * l.num;
            c.goods += g.total(l.num);
        }
        c.original = money(c.original);
        c.goods = money(c.goods);
        c.vipSaving = money(c.original - c.goods);
        State.Shop shop = st.shop(shopCode);
        if (shop != null && shop.maixiang) {
            c.mxRate = st.maixiang.rate;
            c.mxSaving = money(c.goods * (1 - c.mxRate));
            c.mxCheaper = c.mxSaving > 0;
            c.supportMx = st.isMaixiang(u, shopCode) ? 1 : 2;
        }
        double base = c.supportMx == 1 ? money(c.goods - c.mxSaving) : c.goods;
        if (withCoupon) {
            List<State.UserCoupon> owned = new ArrayList<>();
            boolean usable = false;
            double best = 0;
            for (State.UserCoupon uc : st.couponsOf(u)) {
                if (!CouponApi.alive(st, uc) || !CouponApi.inShop(st.coupons.get(uc.voucherId), shopCode)) continue;
                owned.add(uc);
                double d = CouponApi.discount(st, uc, shopCode, c.sel);
                usable |= d > 0;
                if (!"0".equals(isAuto) && (vm.isEmpty() ? d > best : uc.voucherMemberId.equals(vm) && d > 0)) {
                    best = d;
                    c.applied = uc;
                }
            }
            c.coupon = c.applied == null ? 0 : money(Math.min(best, base));
            c.autoFlag = c.applied != null ? 3 : owned.isEmpty() ? 1 : usable ? 0 : 2;
        }
        c.payable = money(Math.max(0, base - c.coupon));
        return c;
    }

    static Map<String, Object> goodView(State st, State.Good g) {
        return m("goodsCode", g.goodsCode, "goodsGbk", g.goodsGbk, "goodsName", g.goodsName, "goodsSpec", g.goodsSpec,
                "goodsPic", img(st, g), "imgUrl", img(st, g), "cateOneCode", g.cateOneCode, "cateOneName", g.cateOneName,
                "price", g.unit(), "promptPrice", g.promotionPrice, "originalPrice", g.originalPrice, "memberPrice", g.memberPrice,
                "discountPrice", g.memberPrice, "isPrompt", g.promotionPrice > 0 ? 1 : 0,
                "discountTag", g.promotionPrice > 0 ? "促销" : g.memberPrice < g.originalPrice ? "会员价" : "",
                "fresh", g.dayDistribution == 10 ? 1 : 0);
    }

    static String img(State st, State.Good g) {
        return g.imgUrl != null ? g.imgUrl : st.base + "img/goods_" + g.goodsGbk + ".png";
    }

    static Map<String, Object> lineView(State st, State.Good g, State.Line l) {
        Map<String, Object> v = m("goodCode", g.goodsCode, "goodsCode", g.goodsCode, "goodsGBK", g.goodsGbk, "num", l.num,
                "originalPrice", g.originalPrice, "discountPrice", g.memberPrice, "promptPrice", g.promotionPrice,
                "price", money(g.total(l.num) / Math.max(1, l.num)), "goodsName", g.goodsName, "imagePath", img(st, g),
                "dayDistribution", g.dayDistribution, "iselected", l.selected, "goods", goodView(st, g));
        if (g.promo != null) {
            v.put("promotionCode", g.promo.code);
            v.put("promotionName", g.promo.name);
            v.put("promotionType", 7);
            v.put("promotionAlias", g.promo.alias);
        }
        return v;
    }

    /** The Settlement reply: all lines of the cart, totals of the selected ones. */
    static Map<String, Object> settlement(State st, State.User u, String shopCode, Calc c, boolean lastNull) {
        Map<String, State.Line> cart = st.cart(u.id, shopCode);
        List<Map<String, Object>> items = new ArrayList<>();
        boolean all = !cart.isEmpty();
        for (State.Line l : cart.values()) {
            State.Good g = st.good(shopCode, l.gbk);
            if (g == null) continue;
            items.add(lineView(st, g, l));
            all &= l.selected;
        }
        return m("originalPrice", c.original, "promotionPrice", c.payable, "savingPrice", money(c.original - c.payable),
                "couponPrice", c.coupon, "vipsavingPrice", c.vipSaving, "discountRate", c.mxRate,
                "voucherMemberId", c.applied == null ? "" : c.applied.voucherMemberId, "num", c.num,
                "mxCheaper", c.mxCheaper, "mxSavingAmount", c.mxSaving, "mxDisountRate", c.mxRate,
                "lastGoodsisNull", lastNull, "isAllSelected", all, "cartItems", items, "haveGoods", !cart.isEmpty(),
                "autoFlag", c.autoFlag, "supportMx", c.supportMx);
    }

    static String shopOf(State st, StandInServer.Req r) {
        State.Shop s = st.shop(r.s("shopCode"));
        if (s == null) throw fail("请先定位门店");
        return s.shopCode;
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 150 getShoppingCart
        s.route("app/get_shoppingcart", r -> {
            State.User u = r.user();
            String shop = shopOf(st, r);
            return ok(settlement(st, u, shop, calc(st, u, shop, "", "0", false), false));
        });
        // 151 plus/minus: num +1, -1, or -num to delete the line; an unknown barcode sets lastGoodsisNull
        s.route("app/get_plus_and_min_shoppingcart", r -> {
            State.User u = r.user();
            String shop = shopOf(st, r), gbk = r.s("gbk");
            int num = r.i("num", 0);
            Map<String, State.Line> cart = st.cart(u.id, shop);
            boolean unknown = st.good(shop, gbk) == null;
            if (!unknown && num != 0) {
                State.Line l = cart.get(gbk);
                if (l == null && num > 0) {
                    l = new State.Line();
                    l.gbk = gbk;
                    cart.put(gbk, l);
                }
                if (l != null) {
                    l.num += num;
                    if (l.num <= 0) cart.remove(gbk);
                }
            }
            return ok(settlement(st, u, shop, calc(st, u, shop, "", "0", false), unknown));
        });
        // 152 select: toggles one line (gbk) or, with isAll=1, selects all / clears all
        s.route("app/update_shoppingcart_select", r -> {
            State.User u = r.user();
            String shop = shopOf(st, r);
            Map<String, State.Line> cart = st.cart(u.id, shop);
            if ("1".equals(r.s("isAll"))) {
                boolean all = true;
                for (State.Line l : cart.values()) all &= l.selected;
                for (State.Line l : cart.values()) l.selected = !all;
            } else {
                State.Line l = cart.get(r.s("gbk"));
                if (l == null) throw fail("购物车中没有该商品");
                l.selected = !l.selected;
            }
            return ok(settlement(st, u, shop, calc(st, u, shop, "", "0", false), false));
        });
        // 162 clearCart
        s.route("app/clear_cart", r -> {
            State.User u = r.user();
            String shop = shopOf(st, r);
            st.cart(u.id, shop).clear();
            return ok(settlement(st, u, shop, calc(st, u, shop, "", "0", false), false));
        });
        // 153 settlement of the selected lines, with the picked (or best) coupon
        s.route("app/get_shoppingcart_settlement", r -> {
            State.User u = r.user();
            String shop = shopOf(st, r);
            Calc c = calc(st, u, shop, r.s("voucherMemberId"), r.s("isAuto"), true);
            return ok(settlement(st, u, shop, c, false));
        });
    }
}
