/*
 * Builds a Umeng web-link share with a title, a description and a thumbnail loaded from a drawable
 * resource id. It then opens the share panel, which lists only WeChat friends and Moments. The
 * caller's listener receives the share callbacks.
 */
package com.zenbetec.maixiaopu.share;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享：带标题、描述和缩略图的链接，分享到微信好友/朋友圈
 */
public class ShareHelper {

    public static void shareImageWithSize(Activity activity, String title, String description, int imageRes,
                                          String url, UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // imageRes is a resource id, not a file path or URL.
        web.setThumb(new UMImage(activity, imageRes));
        new ShareAction(activity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(listener)
                .open();
    }
}
