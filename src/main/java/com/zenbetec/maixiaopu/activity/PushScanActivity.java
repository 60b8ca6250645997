/*
 * Reads a QR code that names a shop and a push id. Each decoded result makes the phone vibrate;
 * valid text stores the push id as the member id in AppApplication and asks the server for the
 * shop. When the shop reply, event type 141, brings data, the shop is stored, setNeedLocate(false)
 * is set and the activity finishes. qrCodeView is driven with calls in onStart and onStop, and startSpot()
 * is called again after every result.
 */
package com.zenbetec.maixiaopu.activity;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;

import org.json.JSONObject;

public class PushScanActivity extends BaseActivity implements QRCodeView.Delegate {
    public static final String TAG = "PushMemberScanFragment";

    public static final int REQUEST_OPEN_DOOR = 2001;

    private ImageButton backButton;
    private QRCodeView qrCodeView;
    private TextView noticeView;
    private TextView promptView;
    private TextView promptView2;
    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_scan);

        initViews();
        setupViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        promptView = (TextView) findViewById(R.id.tv_prompt_text);
        promptView2 = (TextView) findViewById(R.id.tv_prompt_text2);
        // Sets this activity, which implements QRCodeView.Delegate, as the view's delegate.
        qrCodeView.setDelegate(this);
    }

    private void setupViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushScanActivity.this.finish();
            }
        });
        noticeView.setText("");
        promptView.setText("扫码注册");
        promptView2.setText("推广活动");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        if (!TextUtils.isEmpty(result)) {
            handleScanResult(result);
        }
        qrCodeView.startSpot();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    private void handleScanResult(String result) {
        // Each &-separated pair is read by its name, in any order, as the part after '='. For
        // example, "shopCode=S01&Push_id=77" and "Push_id=77&shopCode=S01" both give shop code S01
        // and member id 77; a code that lacks either value is refused.
        String[] shop_Code = null;
        String[] push_id = null;
        for (String pair : result.split("&")) {//按&分割参数
            String[] param = pair.split("=", 2);
            if (param.length == 2 && param[0].endsWith("shopCode")) {
                shop_Code = param;
            } else if (param.length == 2 && param[0].endsWith("Push_id")) {
                push_id = param;
            }
        }
        if (shop_Code != null && push_id != null) {
            // The member id is stored before the shop lookup, so it stays set even if that lookup
            // fails.
            AppApplication.getInstance().setMemId(push_id[1]);
            //获取门店信息
            ApiClient.getShopByCode(handler, requestQueue, shop_Code[1]);
        } else {
            RepeatingToast.getInstance().show("二维码错误");
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Uses Vibrator.vibrate(long) with 200 ms as feedback for each scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start with startSpot() last; onStop calls stopCamera() before super.onStop().
        qrCodeView.startCamera();
        qrCodeView.showScanRect();
        qrCodeView.startSpot();
    }

    @Override
    public void onStop() {
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onSuccess(ApiResponse event) {
        switch (event.getType()) {
            case ApiClient.TAG_GET_SHOP_BY_CODE://获取门店信息
                JSONObject result = event.getDataObject();
                // Only a non-null data object is accepted. Without one, an error toast shows and
                // the activity stays open.
                if (result != null) {
                    shop = GsonUtil.fromJson2(Shop.class, result.toString());
                    //设置门店
                    AppApplication.getInstance().setShop(shop);
                    AppApplication.getInstance().setNeedLocate(false);
                    RepeatingToast.getInstance().show("获取信息成功");
                    finish();
                } else {
                    RepeatingToast.getInstance().show("获取门店信息失败");
                }
                break;
        }
    }

    /**
     * Failures and errors show nothing, so the screen simply stays open.
     */
    @Override
    public void onFailure(ApiResponse event) {

    }

    @Override
    public void onError(ApiResponse event) {

    }
}
