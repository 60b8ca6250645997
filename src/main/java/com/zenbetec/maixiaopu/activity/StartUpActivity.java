/*
 * Shows a full-screen splash screen for three seconds while trying to find the user's shop, then
 * opens either the guide pages or the main screen. onCreate reads the first-launch flag, starts a
 * Wi-Fi lookup and, when the user is logged in, a face lookup, and then schedules navigation on
 * delayHandler. The first successful reply that carries a data object stores its Shop on the
 * application and turns off further locating. The located flag then makes every later reply do
 * nothing. onDestroy clears both handlers, so no queued work runs after the activity is gone.
 */
package com.zenbetec.maixiaopu.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StartUpActivity extends BaseActivity {
    /**
     * Set by the first successful location reply or by the navigation runnable. Once it is true,
     * further location replies are ignored.
     */
    private boolean located;
    /**
     * Upper bound on how many access points are sent: a scan with 20 results sends the first 15,
     * and a scan with 6 sends all 6.
     */
    public static final int maxWifiCount = 15;
    /**
     * Read from preferences with a default of true, so a fresh install counts as a first launch
     * until the guide runnable writes false.
     */
    private boolean isFirstIn;
    /**
     * Kept apart from the inherited handler so that onDestroy can cancel the pending navigation.
     */
    private Handler delayHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_up);

        initData();
        // Must run after initData, because the delayed navigation posts to delayHandler, which
        // initData creates.
        jumpToNextPage();
    }

    private void initData() {
        isFirstIn = (boolean) PreferenceStore.getValue("isFirstIn", true);
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        // Both lookups are asynchronous, so they race each other and the three-second timer.
        locateByWifi();
        locateByFace();
    }

    private void locateByFace() {
        if (AppApplication.getInstance().isLogIn()){
            ApiClient.getFaceLocation(handler, requestQueue);
        }
    }

    private void locateByWifi() {
        if (FormatUtils.isWifiEnabled(this)) {
            LogUtil.info("wifi打开状态");
            // Only the BSSIDs of the scan results are sent, in the order the scan returned them.
            List<ScanResult> scanResults = FormatUtils.getScanResults(this);
            List<String> bssidList = new ArrayList<>();
            int count = scanResults.size() >= maxWifiCount ? maxWifiCount : scanResults.size();

            for (int i = 0; i < count; i++) {
                bssidList.add(scanResults.get(i).BSSID);
            }

            // The request is still made with an empty list when the scan found nothing.
            ApiClient.getWifiLocation(handler, requestQueue, bssidList);
        } else {
            LogUtil.info("wifi未打开");

        }
    }

    private void jumpToNextPage() {
        if (isFirstIn) {
            final Intent intent = new Intent();
            intent.setClass(StartUpActivity.this, DisplayActivity.class);//跳转到后面的引导页.
            //启动一个延迟操作
            delayHandler.postDelayed(new Runnable() {
                public void run() {
                    // Marking located before leaving means a reply that arrives after the three
                    // seconds does not set the shop.
                    located = true;
                    startActivity(intent);
                    // The flag is written only on this path, so the guide is shown once. If the
                    // activity is destroyed before the delay ends, the runnable is cancelled and
                    // the guide shows again on the next launch.
                    PreferenceStore.putValue("isFirstIn", false);
                    finish();
                }
            }, 3000);
        } else {
            final Intent intent = new Intent();
            intent.setClass(StartUpActivity.this, MainActivity.class);//直接跳转MainActivity.
            //启动一个延迟操作
            delayHandler.postDelayed(new Runnable() {
                public void run() {
                    located = true;
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // Both cases behave the same way: a non-200 code is only logged, and a 200 reply without a
        // data object is ignored.
        switch (response.getType()) {
            case ApiClient.TAG_GET_WIFI_LOCATION:
                if (response.getCode() == 200) {
                    JSONObject jsonObject = response.getDataObject();
                    if (jsonObject != null) {
                        if (!located) {
                            LogUtil.info("wifi定位成功");
                            located = true;
                            // First tells the application that locating is done, then stores the
                            // Shop parsed from the reply's data object.
                            AppApplication.getInstance().setNeedLocate(false);
                            Shop shop = GsonUtil.fromJson2(Shop.class, jsonObject.toString());
                            AppApplication.getInstance().setShop(shop);
                        }
                    }
                } else {
                    LogUtil.info("wifi定位失败" + response.getCode());
                }
                break;
            case ApiClient.TAG_GET_FACE_LOCATION:
                if (response.getCode() == 200) {
                    JSONObject jsonObject = response.getDataObject();
                    if (jsonObject != null) {
                        if (!located) {
                            LogUtil.info("face定位成功");
                            AppApplication.getInstance().setNeedLocate(false);
                            located = true;
                            Shop shop = GsonUtil.fromJson2(Shop.class, jsonObject.toString());
                            AppApplication.getInstance().setShop(shop);
                        }
                    }
                } else {
                    LogUtil.info("人脸定位失败" + response.getCode());
                }
                break;
        }
    }

    /**
     * Failed and errored requests are ignored, and navigation still goes ahead on the timer.
     */
    @Override
    public void onFailure(ApiResponse response) {

    }

    @Override
    public void onError(ApiResponse response) {

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // handler is the inherited one passed to the API calls; removing its queued callbacks
            // and messages drops anything still pending for this activity.
            handler.removeCallbacksAndMessages(null);
        }
        if(delayHandler!=null){
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
