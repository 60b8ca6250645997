// Part of the backend stand-in: SMS codes, login, carrier one-key login and token refresh.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;

final class AuthApi {
    private AuthApi() {
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 101 sendMsm: a fresh 4-digit code per phone, printed on the log
        s.route("app/get_msm", r -> {
            String phone = r.s("mobile");
            if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
            st.makeSms(phone);
            return ok("验证码已经发到手机", null);
        });
        // 102 logIn: the right code logs in, registering the number the first time
        s.route("app/login", r -> {
            String phone = r.s("mobile");
            if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
            if (!st.checkSms(phone, r.s("vc"))) throw fail("验证码错误");
            return login(st, phone, r.s("shopCode"), r.s("recommId"));
        });
        // 161 oneKeyLogin: the carrier token stand-in carries the number as "CM:<number>"
        s.route("app/one_key_login", r -> {
            String t = r.s("authenToken");
            if (!t.matches("CM:1\\d{10}")) throw fail("一键登录失败，请使用验证码登录");
            return login(st, t.substring(3), r.s("shopCode"), "");
        });
        // 140 refreshToken: a new token for a known one
        s.route("app/refresh_token", r -> {
            State.User u = st.byToken(r.s("token"));
            if (u == null) throw new StandInServer.Fail(401, "请重新登录");
            return ok(st.newToken(u));
        });
    }

    private static StandInServer.Reply login(State st, String phone, String shopCode, String referrer) {
        State.User u = st.userByPhone(phone);
        boolean isNew = u == null;
        if (isNew) u = st.register(phone, referrer);
        if (st.shop(shopCode) != null) u.lastShopCode = st.shop(shopCode).shopCode;
        return ok("登录成功", m("access_token", st.newToken(u), "isNew", isNew));
    }
}
