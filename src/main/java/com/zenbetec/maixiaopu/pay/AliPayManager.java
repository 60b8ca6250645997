/*
 * Runs an Alipay payment on a background thread and delivers the outcome to a PayCallback on the
 * main thread. getInstance keeps one instance, made anew when another Activity calls, and the
 * constructor creates the PayTask and a main-looper Handler with the calling Activity. pay starts
 * a worker thread only when the ApiResponse code is 200. The blocking payV2 result map is posted
 * to the Handler and mapped by its resultStatus in handleResult. Set the callback and payType
 * before calling pay, because they are read when the result arrives.
 */
package com.zenbetec.maixiaopu.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenbetec.maixiaopu.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付宝支付管理器
 */
public class AliPayManager extends PayCallbacks {

    // 支付宝支付线程 Task
    private PayTask payTask;
    /**
     * Bound to the main looper, so handleResult, its toasts and the callbacks it makes run on the
     * UI thread whatever thread payV2 finished on.
     */
    private Handler handler;

    // 支付结果回调
    private PayCallback callback;
    private Activity activity;

    // 单例模式
    public static AliPayManager instance;

    // 支付类型
    private int payType;

    /**
     * setCallback keeps this list holding just the latest callback, but results are delivered only
     * through the callback field.
     */
    private List<PayCallback> callbacks;


    // 获取单例实例
    public static AliPayManager getInstance(Activity activity) {
        // A call from another Activity makes a new instance, so the PayTask and toasts use the
        // calling Activity and the earlier one is released.
        if (instance == null || instance.activity != activity) {
            instance = new AliPayManager(activity);
        }
        return instance;
    }

    public PayCallback getCallback() {
        return callback;
    }

    /**
     * Replaces the single callback and resets the list to contain only it; passing null stores
     * null in both.
     */
    public void setCallback(PayCallback callback) {
        this.callback = callback;
        if (callbacks != null) {
            // 移除所有回调接口
            callbacks.clear();
            callbacks.add(callback);
        }
    }

    private AliPayManager(Activity activity) {
        this.activity = activity;
        this.callbacks = new ArrayList<>();
        // Runs in the constructor, so payTask and handler exist before any pay call.
        initHandler();
    }

    // 初始化 PayTask 与 Handler
    private void initHandler() {
        payTask = new PayTask(activity);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 处理支付宝付款结果
                handleResult(msg);
            }
        };
    }

    // 清空所有回调
    public void clearCallbacks() {
        if (callbacks != null) {
            // 移除所有回调接口
            callbacks.clear();
        }
    }


    /**
     * Every branch shows a toast on the stored activity before notifying the callback; any status
     * other than the two handled below, for example "4000", goes to the failure branch.
     */
    private void handleResult(Message msg) {
        // 解析支付结果
        @SuppressWarnings("unchecked")
        AliPayResult result = new AliPayResult((Map<String, String>) msg.obj);
        result.getResult();
        String resultStatus = result.getResultStatus();

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onPaySuccess(TYPE_ALIPAY, payType);
            }
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // 判断resultStatus 为"8000"则代表支付结果确认中，
            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
            // A pending status is reported to the callback through onPayFailure, the same as a
            // failure.
            if (callback != null) {
                getCallback().onPayFailure(TYPE_ALIPAY, payType);
            }
        } else {
            // 其余状态按支付失败处理
            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onPayFailure(TYPE_ALIPAY, payType);
            }
        }
    }

    // 发起支付宝支付
    public void pay(ApiResponse response, final String orderInfo) {
        // 请求成功
        if (response.getResponseCode() == 200) {
            // payV2 blocks until the SDK returns, so it runs on a worker thread and not the
            // caller's thread.
            final Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // 调用payV2接口，获取支付结果
                        Map<String, String> result = payTask.payV2(orderInfo, true);
                        // 使用Handler将支付宝支付结果发送到主线程
                        Message msg = new Message();
                        msg.obj = result;
                        // Posting through handler moves the result map from the worker thread to
                        // the main thread for handleResult.
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        // An exception calls onPayFailure directly on the worker thread, not
                        // through the handler, and shows no toast.
                        if (callback != null) {
                            callback.onPayFailure(TYPE_ALIPAY, payType);
                        }
                        e.printStackTrace();
                    }
                }
            };
            // 在子线程中发起支付宝支付
            Thread payThread = new Thread(payRunnable);
            // Each call starts its own thread, and every thread shares the one payTask.
            payThread.start();
        } else if (callback != null) {
            callback.onPayFailure(TYPE_ALIPAY, payType);
        }
    }
}
