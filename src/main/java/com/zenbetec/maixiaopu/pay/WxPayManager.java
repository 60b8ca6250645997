/*
 * Sends a WeChat payment request built from a PayInfo and reports failures to a single
 * PayCallback. getInstance keeps one instance, and the Activity from its first call is used for
 * every later request. sendPayRequest checks, in order, the client API level, app registration,
 * the request's own argument check and sendReq; each failed step shows a toast, calls onPayFailure
 * with TYPE_WECHAT and the stored payType, and stops. A successful send only logs, and this class
 * never calls onPaySuccess. Set callback and payType before calling pay, because the failure paths
 * read them.
 */
package com.zenbetec.maixiaopu.pay;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;

/**
 * 微信支付管理器
 */
public class WxPayManager extends PayCallbacks {

    private static final String TAG = "WXPay";

    // 微信 OpenAPI
    private IWXAPI api;

    // 全局单例
    private static WxPayManager instance;

    // 支付结果回调
    private PayCallback callback;
    private Activity activity;

    // 支付类型
    private int payType;


    private WxPayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Later calls return the existing instance and ignore their activity argument.
     */
    public static WxPayManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new WxPayManager(activity);
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    public PayCallback getCallback() {
        return callback;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    // 发起微信支付
    public void pay(PayInfo info) {
        sendPayRequest(info);
    }

    // 发送微信支付请求
    private void sendPayRequest(PayInfo info) {
        // The PayInfo fields are copied one to one into the request, while extData is a fixed
        // string.
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimeStamp();
        req.packageValue = info.getPackageValue();
        req.extData = "app data";
        req.sign = info.getSign();
        // 创建微信 API
        api = WXAPIFactory.createWXAPI(activity, req.appId);
        setApi(api);
        // 判断微信客户端版本是否支持支付
        if (api.getWXAppSupportAPI() < 553844737) {
            // 提示更新微信
            RepeatingToast.getInstance().show("请安装微信客户端最新版本");
            if (callback != null) {
                callback.onPayFailure(TYPE_WECHAT, payType);
            }
            return;
        }
        // 注册微信
        if (!api.registerApp(req.appId)) {
            LogUtil.d("注册失败");
            RepeatingToast.getInstance().show("请求微信支付失败");
            if (callback != null) {
                callback.onPayFailure(TYPE_WECHAT, payType);
            }
            return;
        }
        // 成功注册微信
        LogUtil.d("注册成功");
        // This runs only after registration succeeds, so a registered app can still fail here on
        // the request's own argument check.
        if (!req.checkArgs()) {
            RepeatingToast.getInstance().show("请求微信支付失败");
            if (callback != null) {
                callback.onPayFailure(TYPE_WECHAT, payType);
            }
            Log.e(TAG, "发送请求不合法");
            return;
        }
        // 发送请求到微信
        LogUtil.d("发送请求合法");
        // Only the result of handing the request to the WeChat client is checked here; on true
        // nothing is reported to the callback.
        if (api.sendReq(req)) {
            Log.e(TAG, "发送微信请求成功");
        } else {
            RepeatingToast.getInstance().show("请求微信支付失败");
            if (callback != null) {
                callback.onPayFailure(TYPE_WECHAT, payType);
            }
            Log.e(TAG, "发送微信请求失败");
        }
    }

}
