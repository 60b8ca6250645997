/*
 * Camera QR scanner screen used in two modes chosen by the "type" argument: 0 scans to open a shop
 * door, any other value locates a shop. The mode changes only the labels. show() replaces the main
 * container with this fragment on the back stack. The camera runs from onStart to onStop. Each
 * decoded code triggers a vibration, then the shop code is parsed and scanOpenDoor and/or
 * getShopByCode are requested. handleSuccess passes the resulting shop to returnShop. That method
 * delivers it either to a target fragment or to the main activity, then pops the back stack.
 * Failures and timeouts are ignored.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.util.ToastHelper;

import org.json.JSONObject;

public class OpenDoorFragment extends ApiFragment implements QRCodeView.Delegate {
    public static final String TAG = "OpenDoorFragment";
    /**
     * Request code given to the target fragment's onActivityResult so the target can tell this
     * result apart from others.
     */
    public static final int REQUEST_CODE_SCAN = 2001;
    private int type;//0：扫码开门 1：定位门店
    private TextView noticeText;
    private TextView promptText;
    private TextView promptText2;
    private ImageButton backButton;
    private QRCodeView scanView;
    /**
     * Replaced by the "souce" parameter of a scanned code that carries one; "0" means scan to open
     * the door.
     */
    private String sourceFrom = "0"; //来源为扫码 = "0"
    private Shop currentShop;
    private int scanCount = 0;

    public OpenDoorFragment() {
    }

    public static OpenDoorFragment newInstance(int type) {
        OpenDoorFragment fragment = new OpenDoorFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(AppCompatActivity activity, int type) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        OpenDoorFragment fragment = newInstance(type);
        // commitAllowingStateLoss does not throw when the activity has already saved its state, at
        // the cost of the transaction possibly being lost on restore.
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.fl_container, fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //扫码开门页
        StatService.trackCustomKVEvent(getActivity(), "SMG_saomakaimen", null);

        if (getArguments() != null) {
            // Without arguments, type stays 0, the scan-to-open mode.
            type = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_door, null, false);
        bindViews(view);
        addBackButton();
        return view;
    }

    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.ib_back);
        scanView = (ZXingView) view.findViewById(R.id.zxingview);
        noticeText = (TextView) view.findViewById(R.id.tv_notice);
        promptText = (TextView) view.findViewById(R.id.tv_prompt_text);
        promptText2 = (TextView) view.findViewById(R.id.tv_prompt_text2);

        // Decoded results arrive in onScanQRCodeSuccess and camera failures in
        // onScanQRCodeOpenCameraError.
        scanView.setDelegate(this);
    }

    /**
     * 添加返回按钮
     */
    private void addBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        noticeText.setText(type == 0 ? "扫码开门" : "定位门店");
        promptText.setText(type == 0 ? "扫描门店二维码" : "扫描店内二维码");
        promptText2.setText(type == 0 ? "开门" : "定位门店信息");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        //根据二维码跳转开门
        handleScanResult(result);
        // Spotting is restarted after each result so that further codes can still be read.
        scanView.startSpot();
    }

    /**
     * 处理扫码结果，跳转到对应的页面
     */
    private void handleScanResult(String result) {
        // Assumes the shop code is the first query parameter and the source the second. For
        // example, "...?shopCode=ab12&souce=1" splits into "shopCode=ab12" and "souce=1", which
        // gives shop code "AB12" and source "1".
        if(result.contains("shopCode") && result.contains("souce"))  {//带来源参数的二维码
            String [] codes = result.split("\\?");
            String [] shop = codes[1].split("&");//取到门店code
            String [] shopCode = shop[0].split("=");
            sourceFrom = shop[1].split("=")[1];
            currentShop = new Shop();
            currentShop.setShopCode(shopCode[1].toUpperCase());
            // Source "0" asks the server to open the door. Any other source returns the shop at
            // once. In both cases, shop details are then requested with the code in its original
            // case.
            if(sourceFrom.equals("0")){//扫码开门
                ApiClient.scanOpenDoor(apiHandler, requestQueue, currentShop.getShopCode());
            }else{
                returnShop(currentShop);
            }
            ApiClient.getShopByCode(apiHandler, requestQueue, shopCode[1]);
        }else if(result.contains("shopCode") && !result.contains("souce")){//不带来源参数的二维码
            // The text is split on every "=", and the second piece becomes the code. For example,
            // "...?shopCode=ab12" gives "AB12", which is used for both the door and shop requests.
            String[] strArray = result.split("=");
            currentShop = new Shop();
            currentShop.setShopCode(strArray[1].toUpperCase());
            ApiClient.scanOpenDoor(apiHandler, requestQueue, currentShop.getShopCode());
            ApiClient.getShopByCode(apiHandler, requestQueue, currentShop.getShopCode());
        }else{//其他二维码
            // Any code without "shopCode" only shows a failure toast, and no request is made.
            ToastHelper.showCustomToast(getActivity(), R.mipmap.ic_toast_fail, "请先扫描货架上的二维码再扫商品");
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * With no target fragment, a non-null shop updates the main activity. With a target, the shop,
     * which may be null, goes into the intent extras under "shop" with RESULT_OK. Both paths pop
     * the back stack and only print exceptions.
     */
    protected void returnShop(Shop shop) {
        if (getTargetFragment() == null) {
            try {
                if (shop != null) {
                    mainActivity.updateShop(shop);
                }
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.popBackStack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("shop", shop);
            intent.putExtras(bundle);
            getTargetFragment().onActivityResult(REQUEST_CODE_SCAN, Activity.RESULT_OK, intent);
            try {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.popBackStack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        RepeatingToast.getInstance().show("打开相机错误");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera starts here and stops in onStop, so it is held only while the fragment is
        // visible.
        scanView.startCamera();
        scanView.showScanRect();
        scanView.startSpot();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_saomakaimen");
        setTitleText("扫码开门");
        mainActivity.setToolbarVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), "SMG_saomakaimen");
    }

    @Override
    public void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The target link is dropped whenever state is saved, so later results take the
        // main-activity path in returnShop.
        setTargetFragment(null, -1);
    }

    @Override
    public void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void handleSuccess(ApiResponse r) {
        switch (r.getType()) {
            case ApiClient.TAG_SCAN_OPEN_DOOR:
                // Both outcomes return the shop; only the toast differs.
                if (r.getCode() == 200) {
                    ToastHelper.showCustomToast(mainActivity, R.mipmap.ic_toast_suc, "开门成功");
                    returnShop(currentShop);
                } else {
                    ToastHelper.showCustomToast(mainActivity, R.mipmap.ic_toast_fail, "开门失败,请重试");
                    returnShop(currentShop);
                }
                break;
            case ApiClient.TAG_GET_SHOP_BY_CODE:
                JSONObject result = r.getDataObject();
                if (result != null) {
                    // The shop parsed from the code is replaced with the server's full shop data,
                    // which is also stored on AppApplication.
                    currentShop = GsonUtil.fromJson2(Shop.class, result.toString());
                    returnShop(currentShop);
                    AppApplication.getInstance().setShop(currentShop);

                } else {
                    returnShop(currentShop);
                    RepeatingToast.getInstance().show("没有获取到门店信息");
                }
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse r) {
    }

    @Override
    public void handleTimeout(ApiResponse r) {
    }
}
