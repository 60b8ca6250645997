// Part of the backend stand-in: balance and its ledger, recharge (stays unpaid), balance password and password-free states.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.State.money;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.page;

final class BalanceApi {
    /**
     * Ten minutes in milliseconds (600000). This is how long a 175 or 177 check lets route 176 set
     * the password.
     */
    static final long VERIFY_TTL = 10 * 60 * 1000L;

    private BalanceApi() {
    }

    /** BALANCE state: 1 password-free on, 0 password set but not signed, 2 no password. */
    static int balanceState(State.User u) {
        // The password test comes first, so a user with freePay still true but no password reports
        // 2, not 1.
        return u.balancePwd == null ? 2 : u.freePay ? 1 : 0;
    }

    /**
     * Returns a new Tier whose rechargeAmount is the asked amount. Its presentAmount comes from
     * the last tier in list order whose threshold the amount reaches, not from the largest. With
     * tiers 100→10 and then 200→30, 150 gives 10 and 250 gives 30. If no tier is reached,
     * presentAmount keeps whatever a new Tier starts with.
     */
    static State.Tier bonus(State st, double amount) {
        State.Tier best = new State.Tier();
        best.rechargeAmount = amount;
        for (State.Tier t : st.rechargeTiers) if (amount >= t.rechargeAmount) best.presentAmount = t.presentAmount;
        return best;
    }

    /** A recharge order waiting on WeChat/Alipay: it stays unpaid, the reply carries the prepay data. */
    static StandInServer.Reply recharge(State st, StandInServer.Req r, List<String> coupons) throws Exception {
        State.User u = r.user();
        double amount = money(r.d("rechargeAmount", 0));
        int payType = r.i("payType", 0);
        // A zero, negative or missing amount fails before the pay type is checked.
        if (amount <= 0) throw fail("请输入充值金额");
        OrderApi.checkPayType(payType, false);
        State.Payment p = new State.Payment();
        p.orderCode = st.nextCode("R");
        p.kind = "recharge";
        p.userId = u.id;
        p.payType = payType;
        p.amount = amount;
        // The bonus is worked out from the amount after money(), so it matches the stored amount.
        p.present = bonus(st, amount).presentAmount;
        p.shopCode = r.s("shopCode");
        p.coupons.addAll(coupons);
        p.createDate = st.now();
        // The order is keyed by its R code, and nothing here marks it paid or adds to the balance.
        st.payments.put(p.orderCode, p);
        return ok("下单成功", OrderApi.payResult(p.orderCode, 0, 0, "待支付", OrderApi.prepay(st, payType, p.orderCode, amount, "余额充值")));
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 111 balance
        s.route("app/get_balance", r -> ok(m("balance", State.fmt(r.user().balance))));
        // 117 balance ledger, newest first
        s.route("app/get_balance_info", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            // A user with no ledger yet gets an empty list instead of null.
            for (State.BalanceLog b : st.balanceLogs.getOrDefault(r.user().id, new ArrayList<>()))
                l.add(m("balance", b.amount, "endBalance", b.end, "payTime", b.time, "note", b.note, "dir", b.dir));
            // Pages start at 1 with 10 rows unless the request asks otherwise.
            return ok(page(l, r.i("curPage", 1), r.i("pageSize", 10)));
        });
        // 124 recharge tiers; isFirst until the user's first recharge arrives
        s.route("app/get_recharge_list", r -> {
            State.User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Tier t : st.rechargeTiers) l.add(m("rechargeAmount", t.rechargeAmount, "presentAmount", t.presentAmount));
            // isFirst stays true while rechargedTotal is zero or less.
            return ok(m("isFirst", u.rechargedTotal <= 0, "resultList", l));
        });
        // 149 bonus for an amount
        s.route("app/get_recharge_promotion", r -> {
            r.user();
            // Unlike recharge(), this passes the raw amount to bonus() without money().
            State.Tier t = bonus(st, r.d("rechargeAmount", 0));
            return ok(m("rechargeAmount", t.rechargeAmount, "presentAmount", t.presentAmount));
        });
        // 182 recharge-back-coupon activity in this shop
        s.route("app/check_sustain", r -> {
            r.user();
            // With no activity, or a shop that is not listed, the reply is off with an empty
            // description and a minAmount of 0.
            boolean on = st.sustain != null && st.sustain.shops.contains(r.s("shopCode"));
            return ok(m("sustain", on, "description", on ? st.sustain.description : "", "minAmount", on ? st.sustain.minAmount : 0));
        });
        // 169 recharge order, 183 recharge order with the activity's coupons
        s.route("app/crderte_recharge_order", r -> recharge(st, r, new ArrayList<>()));
        s.route("app/recharge_back_coupon", r -> {
            // The order needs a current activity, a listed shop and an amount of at least
            // minAmount. Only then is the activity's coupon list copied onto it.
            if (st.sustain == null || !st.sustain.shops.contains(r.s("shopCode")) || r.d("rechargeAmount", 0) < st.sustain.minAmount)
                throw fail("不满足充值返券条件");
            return recharge(st, r, st.sustain.coupons);
        });
        // 180 password state: 1 set, 0 not set
        s.route("app/get_balance_pwd_state", r -> ok(r.user().balancePwd == null ? 0 : 1));
        // 174 SMS code to the user's own phone (type 1 first set, 2 reset)
        s.route("app/send_sms_pwd/", r -> {
            State.User u = r.user();
            st.makeSms(u.phone);
            return ok("验证码已经发到手机", null);
        });
        // 175 check that code: obj 1
        s.route("app/check_sms_pwd/", r -> {
            State.User u = r.user();
            // part(0) carries the type and part(1) the code.
            if (!st.checkSms(u.phone, r.part(1))) throw fail("验证码错误");
            u.smsVerifiedAt = st.now();
            // These stamps are what route 176 later checks for types 1 and 2.
            u.smsVerifiedType = r.part(0);
            return ok("校验成功", 1);
        });
        // 176 set the 6-digit password: type 1/2 after 175, type 3 after 177
        s.route("app/set_balance_pwd/", r -> {
            State.User u = r.user();
            String type = r.part(0), pwd = r.s("password");
            if (!pwd.matches("\\d{6}")) throw fail("请输入6位数字密码");
            boolean modify = "3".equals(type);
            // The stamp is picked before the type is checked; an unknown type still fails on the
            // next line.
            long at = modify ? u.pwdCheckedAt : u.smsVerifiedAt;
            if (!"1".equals(type) && !"2".equals(type) && !modify) throw fail("参数错误");
            // An SMS check of one type does not allow setting with another. After checking type 1,
            // a request of type 2 fails. Any stamp older than VERIFY_TTL fails too.
            if (st.now() - at > VERIFY_TTL || (!modify && !type.equals(u.smsVerifiedType))) throw fail(modify ? "请先验证原支付密码" : "请先验证短信验证码");
            u.balancePwd = pwd;
            // Clearing both stamps means each check allows one password set only.
            u.smsVerifiedAt = u.pwdCheckedAt = 0;
            return ok(modify ? "修改成功" : "设置成功", null);
        });
        // 177 check the password
        s.route("app/check_balance_pwd", r -> {
            State.User u = r.user();
            if (u.balancePwd == null) throw fail("请先设置支付密码");
            // A plain string comparison; there is no limit on attempts.
            if (!u.balancePwd.equals(r.s("password"))) throw fail("支付密码错误");
            u.pwdCheckedAt = st.now();
            return ok("验证成功", null);
        });
        // 178/179 balance password-free on/off, 181 its state
        s.route("app/balance_sign", r -> {
            State.User u = r.user();
            // Password-free pay cannot be turned on until a balance password exists.
            if (u.balancePwd == null) throw fail("请先设置支付密码");
            u.freePay = true;
            return ok("余额免密签约成功", null);
        });
        s.route("app/balance_unsign", r -> {
            // Turning it off needs no password or check.
            r.user().freePay = false;
            return ok("余额免密解约成功", null);
        });
        s.route("app/get_balance_freepay_state", r -> ok(m("BALANCE", balanceState(r.user()))));
        // 164/173 sign states of WeChat/Alipay password-free pay (and the balance)
        s.route("app/get_sign_state", r -> {
            State.User u = r.user();
            return ok(m("WX_APP", u.wxSigned ? 1 : 0, "ALIPAY_APP", u.aliSigned ? 1 : 0));
        });
        s.route("app/get_sign_state_v3", r -> {
            State.User u = r.user();
            return ok(m("WX_APP", u.wxSigned ? 1 : 0, "ALIPAY_APP", u.aliSigned ? 1 : 0, "BALANCE", balanceState(u)));
        });
        // 163 signing page address (signing itself happens in WeChat/Alipay, so nothing is signed here)
        s.route("app/get_sign_params", r -> {
            State.User u = r.user();
            int payType = r.i("payType", 0);
            OrderApi.checkPayType(payType, false);
            // Only a page address is built, with a fresh K-prefixed contract code; wxSigned and
            // aliSigned stay unchanged.
            return ok(st.base + "page/freepay_sign.html?payType=" + payType + "&contract=" + st.nextCode("K") + "&mid=" + u.id);
        });
        // 165 surrender a WeChat/Alipay password-free contract
        s.route("app/free_pay_surrender", r -> {
            State.User u = r.user();
            int payType = r.i("payType", 0);
            // With payType 1 the request fails unless WeChat is signed. Any other type fails
            // unless it is 2 and Alipay is signed, so 3 always fails.
            if (payType == 1 ? !u.wxSigned : payType != 2 || !u.aliSigned) throw fail("未开通免密支付");
            // By here payType is 1 or 2, so the else branch clears Alipay only.
            if (payType == 1) u.wxSigned = false;
            else u.aliSigned = false;
            return ok("解约成功", null);
        });
    }
}
