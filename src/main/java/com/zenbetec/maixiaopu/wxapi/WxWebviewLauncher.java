/*
 * Asks WeChat to open the given URL in its web view by sending an OpenWebview request through the
 * supplied API.
 */
package com.zenbetec.maixiaopu.wxapi;

import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WxWebviewLauncher {

    public static void openWebview(IWXAPI api, String url) {
        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url;
        api.sendReq(req);
    }
}
