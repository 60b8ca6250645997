// Part of the backend stand-in: app version and APK, feedback, messages, push switch, face upload, HTML pages, images.
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static standin.server.StandInServer.GSON;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.html;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.page;

final class MiscApi {
    private MiscApi() {
    }

    static String startDate(State st, State.Message x) {
        return State.date(st.startTime - x.daysAgo * State.DAY, "yyyy-MM-dd HH:mm");
    }

    static StandInServer.Raw doc(State st, String name, String extra) {
        State.Page p = st.pages.get(name);
        return html(p.title, p.html + extra);
    }

    static byte[] png(String key) throws Exception {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    static byte[] apk(State st) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("META-INF/VERSION.txt"));
            z.write((st.appVersion.versionName + " (" + st.appVersion.versionCode + ")\n" + st.appVersion.updateContent)
                    .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bo.toByteArray();
    }

    static void register(StandInServer s) {
        State st = s.state();
        // 115 versions, newest first
        s.route("app/check_app_version", r -> {
            State.AppVersion v = st.appVersion;
            return ok(Collections.singletonList(m("versionCode", v.versionCode, "versionName", v.versionName, "url", v.url,
                    "updateContent", v.updateContent, "isMust", v.isMust)));
        });
        // 156 push switch (gates the push-scan long press)
        s.route("app/get_push_switch", r -> ok(st.pushSwitch));
        // 116 feedback
        s.route("app/feed_back", r -> {
            State.User u = r.user();
            if (r.s("message").isEmpty()) throw fail("反馈内容不能为空");
            State.Feedback f = new State.Feedback();
            f.userId = u.id;
            f.message = r.s("message");
            f.shopCode = r.s("shopCode");
            f.time = st.now();
            st.feedback.add(f);
            return ok("发表成功", null);
        });
        // 137 messages, newest first, under top-level "data"; listing marks them read. 138 unread count
        s.route("app/get_messages", r -> {
            State.User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (int i = st.messages.size() - 1; i >= 0; i--) {
                State.Message x = st.messages.get(i);
                l.add(m("id", x.id, "title", x.title, "description", x.description, "startDate", startDate(st, x), "content", x.content));
            }
            int size = r.i("pageSize", 10), pg = r.i("currentPage", 1);
            for (int i = Math.max(0, (pg - 1) * size); i < Math.min(l.size(), pg * size); i++) u.readMessages.add((Integer) l.get(i).get("id"));
            StandInServer.Reply rep = ok(page(l, pg, size));
            rep.key = "data";
            return rep;
        });
        s.route("app/get_no_read_messages", r -> {
            State.User u = r.user();
            int n = 0;
            for (State.Message x : st.messages) if (!u.readMessages.contains(x.id)) n++;
            return ok(n);
        });
        // face photo upload: form field image = Base64 of the JPEG
        s.route("app/upload_face", r -> {
            State.User u = r.user();
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(r.s("image"));
            } catch (IllegalArgumentException e) {
                throw fail("图片格式错误");
            }
            if (img.length == 0) throw fail("图片不能为空");
            st.faces.put(u.id, img);
            u.faceImg = st.base + "face/" + u.id + ".jpg?t=" + st.now();
            return ok("上传成功", m("faceImg", u.faceImg));
        });
        s.route("face/", r -> {
            byte[] b = st.faces.get(Integer.valueOf(r.part(0).replace(".jpg", "")));
            if (b == null) throw fail("图片不存在");
            return new StandInServer.Raw(b, "image/jpeg");
        });
        s.route("img/", r -> new StandInServer.Raw(png(r.path), "image/png"));
        s.route("download/app.apk", r -> new StandInServer.Raw(apk(st), "application/vnd.android.package-archive"));
        // pages under page/...
        s.route("page/partner.html", r -> doc(st, "partner", ""));
        s.route("page/freepay_explain.html", r -> doc(st, "freepay_explain", ""));
        s.route("page/maixiang_agreement.html", r -> doc(st, "maixiang_agreement", ""));
        s.route("page/freepay_sign.html", r -> doc(st, "freepay_sign", "<p>签约单号：" + r.s("contract") + "</p>"));
        s.route("page/download.html", r -> doc(st, "download", "<p>最新版本 " + st.appVersion.versionName
                + "</p><p><a href=\"" + st.appVersion.url + "\">下载安装包</a></p>"));
        s.route("page/coupon_share.html", r -> {
            State.Coupon c = st.coupons.get(r.s("cid"));
            if (c == null) return html("好友送你优惠券", "<p>优惠券不存在</p>");
            State.User from = st.user(r.i("mid", -1));
            return doc(st, "coupon_share", "<h3>" + c.name + "</h3><p>" + (c.billAmountCondition > 0 ? "满" + State.fmt(c.billAmountCondition)
                    + "元可用，" : "无门槛，") + "立减" + State.fmt(c.presentAmount) + "元</p>"
                    + (from == null ? "" : "<p>来自好友 " + from.nickName + " 的分享</p>"));
        });
        // agreement / about / rules / banner articles; the page offers sharing to the app's JS bridge
        s.route("nativeH5/news_onlyImg.html", r -> {
            State.Article a = st.articles.get(r.i("id", -1));
            if (a == null) return html("文章", "<p>文章不存在</p>");
            String share = GSON.toJson(GSON.toJson(m("title", a.title, "description", a.description)));
            return html(a.title, a.html + "<script>if(window.android&&window.android.addShareButton){window.android.addShareButton("
                    + share + ");}</script>");
        });
    }
}
