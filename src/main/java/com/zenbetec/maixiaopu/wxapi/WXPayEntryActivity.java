/*
 * Receives WeChat SDK intents, both when the activity is created and when it is reused, and hands
 * them to the IWXAPI held by the WxPayManager singleton, which answers through onReq and onResp.
 * For pay responses the error code decides whether the manager's callback hears success or failure
 * and which toast appears, and then the activity closes. The payManager field is set in
 * dispatchIntent, so onResp and the notify helpers depend on that having run first.
 */
package com.zenbetec.maixiaopu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zenbetec.maixiaopu.pay.WxPayManager;
import com.zenbetec.maixiaopu.util.ToastHelper;

/**
 * 微信支付结果
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String logTag = "MicroMsg.SDKSample.WXPayEntryActivity";

    private WxPayManager payManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent(getIntent());
    }

    /**
     * Re-reads the singleton on every intent; if the manager has no API yet, the intent is dropped
     * and no callback follows.
     */
    private void dispatchIntent(Intent intent) {
        payManager = WxPayManager.getInstance(this);

        if (payManager.getApi() != null) {
            payManager.getApi().handleIntent(intent, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one rather than the
        // launching intent.
        setIntent(intent);
        dispatchIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        ToastHelper.showToast(getApplicationContext(),
                "MicroMsg.SDKSample.WXPayEntryActivity" + "onReq" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled, and other types leave the activity open. Codes -5 to -1
        // report failure, 0 reports success, and any other code reports nothing, yet the activity
        // still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case -5:
                    notifyFailure();
                    ToastHelper.showToast(this, "\u4e0d\u652f\u6301\u9519\u8bef");
                    break;
                case -4:
                    ToastHelper.showToast(this, "\u8ba4\u8bc1\u88ab\u5426\u51b3");
                    notifyFailure();
                    break;
                case -3:
                    notifyFailure();
                    ToastHelper.showToast(this, "\u53d1\u9001\u5931\u8d25");
                    break;
                case -2:
                    notifyFailure();
                    ToastHelper.showToast(this, "\u652f\u4ed8\u5931\u8d25");
                    break;
                case -1:
                    notifyFailure();
                    ToastHelper.showToast(this, "\u4e00\u822c\u9519\u8bef");
                    break;
                case 0:
                    notifySuccess();
                    ToastHelper.showToast(this, "\u652f\u4ed8\u6210\u529f");
                    break;
            }
            finish();
        }
    }

    /**
     * Does nothing when no callback is registered; the 1 and the manager's current pay type are
     * passed on unchanged.
     */
    private void notifyFailure() {
        if (payManager.getCallback() != null)
            payManager.getCallback().onPayFailure(1, payManager.getPayType());
    }

    private void notifySuccess() {
        if (payManager.getCallback() != null)
            payManager.getCallback().onPaySuccess(1, payManager.getPayType());
    }
}
