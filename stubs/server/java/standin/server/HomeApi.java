// Part of the backend stand-in: home banners, activities and growth for reading or sharing.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;

final class HomeApi {
    private HomeApi() {
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 142 getBanners
        s.route("app/get_banners", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Banner b : st.banners) l.add(m("id", b.id, "image", b.image, "url", b.url));
            return ok(l.isEmpty() ? null : l);
        });
        // 136 getHomeActivities: by shop (none = all-shop ones only) and level ("99" = logged out)
        s.route("app/get_home_activities", r -> {
            String shop = r.s("shopCode"), level = r.s("level");
            List<Map<String, Object>> l = new ArrayList<>();
            for (State.Activity a : st.activities) {
                if (!a.shops.isEmpty() && !a.shops.contains(shop)) continue;
                if (!a.levels.isEmpty() && !a.levels.contains(level)) continue;
                l.add(m("id", a.id, "title", a.title, "desp", a.desp, "actiImg", a.actiImg));
            }
            return ok(l);
        });
        // 139 getHomeActivityDetail
        s.route("app/get_home_activity_detail", r -> {
            int id = r.i("id", -1);
            for (State.Activity a : st.activities) if (a.id == id) return ok(m("id", a.id, "title", a.title, "content", a.content));
            throw fail("活动不存在");
        });
        // 143 addEmpircal: type 1 read a banner article (+1), type 2 shared a coupon (+2); once per item
        s.route("app/add_empirical", r -> {
            State.User u = r.user();
            int type = r.i("type", 0);
            if (type != 1 && type != 2) throw fail("参数错误");
            if (!u.empiricalDone.add(type + ":" + r.s("id"))) return ok("已获得过成长值", 0);
            int value = type == 1 ? 1 : 2;
            st.addGrowth(u, value, type == 1 ? "阅读文章" : "分享优惠券");
            return ok("成长值+" + value, value);
        });
    }
}
