// Part of the backend stand-in: user info and profile, member levels, growth ledger and the MaiXiang membership.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.page;

final class MemberApi {
    private MemberApi() {
    }

    static Map<String, Object> userView(State st, State.User u) {
        State.Level lv = st.levelOf(u.growth);
        return m("id", u.id, "nickName", u.nickName, "headimgurl", u.headimgurl, "level", lv.levelCode,
                "levelName", lv.levelName, "memberEmpirical", u.growth, "levelStartValue", lv.startValue,
                "levelEndValue", lv.endValue, "barCode", String.format("8800%08d", u.id), "faceImg", u.faceImg,
                "maskedPhone", u.phone.substring(0, 3) + "****" + u.phone.substring(7), "sex", u.sex);
    }

    static double fee(State st, State.User u) {
        Double f = st.maixiang.fees.get(st.levelOf(u.growth).levelCode);
        return f == null ? 0 : f;
    }

    /** What MaiXiang saved the user, from the paid orders it applied to: {consumed, goods discount, vouchers}. */
    static double[] saved(State st, State.User u) {
        double[] v = new double[3];
        for (State.Order o : st.ordersOf(u)) {
            if (o.status != 2 || o.mxSaving <= 0) continue;
            v[0] += o.price;
            v[1] += o.mxSaving;
            v[2] += o.couponPrice;
        }
        return v;
    }

    static State.Shop maixiangShop(State st, StandInServer.Req r) {
        State.Shop s = st.shop(r.s("shopCode"));
        if (s == null || !s.maixiang) throw fail("该门店暂未开通麦享会员");
        return s;
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 113 user info
        s.route("app/get_user_info", r -> ok(userView(st, r.user())));
        // 112 the five levels "00".."04" with their privileges
        s.route("app/get_member_level_info", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Level x : st.levels) {
                List<Map<String, Object>> rights = new ArrayList<>();
                for (State.Right g : x.privileges)
                    rights.add(m("name", g.name, "descpt", g.descpt, "isLink", g.isLink, "linkType", g.linkType,
                            "linkUrl", g.linkUrl, "picture", g.picture, "pictureGray", g.pictureGray));
                l.add(m("id", x.id, "levelCode", x.levelCode, "levelName", x.levelName, "levelPic", x.levelPic,
                        "sn", x.id, "startValue", x.startValue, "endValue", x.endValue, "memType", x.memType, "yn", "Y",
                        "memberPrivilege", m("privilegeDetList", rights)));
            }
            return ok(l);
        });
        // 118 growth ledger
        s.route("app/get_growth_info", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.GrowthLog g : st.growthLogs.getOrDefault(r.user().id, new ArrayList<>()))
                l.add(m("empirical", g.value, "createTime", g.time, "note", g.note));
            return ok(page(l, r.i("curPage", 1), r.i("pageSize", 10)));
        });
        // 123 nickname: 1-6 characters, not only digits
        s.route("app/update_username", r -> {
            State.User u = r.user();
            String name = r.s("memName");
            if (name.isEmpty() || name.length() > 6 || name.matches("\\d+")) throw fail("昵称为1-6个字符且不能为纯数字");
            u.nickName = name;
            return ok("操作成功", null);
        });
        // 127 sex: MAN or WOMAN
        s.route("app/update_sex", r -> {
            State.User u = r.user();
            String sex = r.s("sex");
            if (!"MAN".equals(sex) && !"WOMAN".equals(sex)) throw fail("操作失败");
            u.sex = sex;
            return ok("修改成功", null);
        });
        // 188 MaiXiang here? flag 1 member in this shop, 2 shop offers it, 3 not offered / no shop
        s.route("app/check_maixiang", r -> {
            State.User u = r.user();
            State.Shop x = st.shop(r.s("shopCode"));
            int flag = x == null || !x.maixiang ? 3 : st.isMaixiang(u, x.shopCode) ? 1 : 2;
            double[] v = saved(st, u);
            return ok(m("flag", flag, "discount", st.maixiang.rate, "totalDiscountAmount", State.fmt(v[1] + v[2])));
        });
        // 189 MaiXiang privileges
        s.route("app/get_maixiang_privilege", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Privilege p : st.maixiang.privileges) l.add(m("title", p.title, "description", p.description, "image", p.image));
            return ok(l);
        });
        // 190 the user's memberships (this shop first) with expiry times (ms, as text)
        s.route("app/get_maixiang_open_shop_and_term", r -> {
            State.User u = r.user();
            String here = st.shop(r.s("shopCode")) == null ? "" : st.shop(r.s("shopCode")).shopCode;
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map.Entry<String, Long> e : u.maixiang.entrySet()) {
                if (e.getValue() <= st.now()) continue;
                Map<String, Object> v = m("shopCode", e.getKey(), "shopName", st.shop(e.getKey()).shopName,
                        "expiryDate", String.valueOf(e.getValue()));
                if (e.getKey().equals(here)) l.add(0, v);
                else l.add(v);
            }
            return ok(l);
        });
        // 192 what MaiXiang saved the user
        s.route("app/get_maixiang_save_info", r -> {
            double[] v = saved(st, r.user());
            return ok(m("totalDiscountAmount", State.fmt(v[1] + v[2]), "consumeAmount", State.fmt(v[0]),
                    "goodsDiscountAmount", State.fmt(v[1]), "voucherAount", State.fmt(v[2])));
        });
        // 184 shops offering MaiXiang (the current one first)
        s.route("app/open_maixiang_shop_list", r -> {
            r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Shop x : st.shops.values()) {
                if (!x.maixiang) continue;
                if (x.shopCode.equalsIgnoreCase(r.s("shopCode"))) l.add(0, ShopApi.view(x));
                else l.add(ShopApi.view(x));
            }
            return ok(l);
        });
        // 185 the fee for the user's level
        s.route("app/open_maixiang_discount_info", r -> {
            State.User u = r.user();
            maixiangShop(st, r);
            return ok(m("levelCode", st.levelOf(u.growth).levelCode, "price", State.fmt(fee(st, u)), "termDays", st.maixiang.termDays));
        });
        // 187 open MaiXiang: a WeChat/Alipay order that stays unpaid
        s.route("app/maixiang_order_and_pay", r -> {
            State.User u = r.user();
            State.Shop x = maixiangShop(st, r);
            int payType = r.i("payType", 0);
            OrderApi.checkPayType(payType, false);
            State.Payment p = new State.Payment();
            p.orderCode = st.nextCode("MX");
            p.kind = "maixiang";
            p.userId = u.id;
            p.payType = payType;
            p.amount = fee(st, u);
            p.shopCode = x.shopCode;
            p.createDate = st.now();
            st.payments.put(p.orderCode, p);
            return ok("下单成功", m("payType", String.valueOf(payType), "orderCode", p.orderCode,
                    "result", OrderApi.prepay(st, payType, p.orderCode, p.amount, "麦享会员")));
        });
    }
}
