/*
 * Stand-in for Umeng share's ShareAction. There is no share board or WeChat client here:
 * open() shares to the first platform of the display list and share() to the set platform,
 * and either reports the share as done through the listener (onStart, then onResult).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        shareTo(displayList != null && displayList.length > 0 ? displayList[0] : SHARE_MEDIA.WEIXIN);
    }

    public void share() {
        shareTo(platform);
    }

    private void shareTo(SHARE_MEDIA to) {
        Log.d("ShareAction", to + " " + (media == null ? "" : media.toUrl()));
        if (listener != null) {
            listener.onStart(to);
            listener.onResult(to);
        }
    }
}
