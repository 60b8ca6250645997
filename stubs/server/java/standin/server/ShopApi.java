// Part of the backend stand-in: shops, locating a shop (GPS, Wi-Fi, last visit) and the door.
package standin.server;

import com.google.gson.JsonElement;

import java.util.Map;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;

final class ShopApi {
    private static final double NEAR_METRES = 1000;

    private ShopApi() {
    }

    static Map<String, Object> view(State.Shop s) {
        return m("shopCode", s.shopCode, "shopName", s.shopName, "address", s.address, "latitude", s.lat, "longitude", s.lng);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 103 locate: the nearest shop within NEAR_METRES
        s.route("app/locate", r -> {
            double lng = r.d("longitude", Double.NaN), lat = r.d("latitudes", Double.NaN);
            State.Shop best = null;
            double bestD = NEAR_METRES;
            for (State.Shop x : st.shops.values()) {
                double d = metres(lat, lng, x.lat, x.lng);
                if (d <= bestD) {
                    bestD = d;
                    best = x;
                }
            }
            if (best == null) throw fail("附近没有门店");
            return ok(view(best));
        });
        // 141 getShopByCode
        s.route("app/get_shop_by_code", r -> {
            State.Shop x = st.shop(r.s("shopCode"));
            if (x == null) throw fail("门店不存在");
            return ok(view(x));
        });
        // 147 getFaceLocation: the shop the user last entered (door opened or logged in there)
        s.route("app/get_face_location", r -> {
            State.Shop x = st.shop(r.user().lastShopCode);
            if (x == null) throw fail("未识别到所在门店");
            return ok(view(x));
        });
        // 148 getWifiLocation: JSON {"macs": [...]} matched against the shops' BSSIDs
        s.route("app/get_wifi_location", r -> {
            if (r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("macs")) {
                for (JsonElement mac : r.json.getAsJsonObject().getAsJsonArray("macs"))
                    for (State.Shop x : st.shops.values())
                        for (String b : x.bssids) if (b.equalsIgnoreCase(mac.getAsString().trim())) return ok(view(x));
            }
            throw fail("未匹配到门店");
        });
        // 135 scanOpenDoor
        s.route("app/scan_open_door", r -> {
            State.User u = r.user();
            State.Shop x = st.shop(r.s("shopCode"));
            if (x == null) throw fail("开门失败,门店不存在");
            u.lastShopCode = x.shopCode;
            st.doorLog.add(x.shopCode + " " + u.id + " " + st.now());
            return ok("开门成功", null);
        });
    }
}
