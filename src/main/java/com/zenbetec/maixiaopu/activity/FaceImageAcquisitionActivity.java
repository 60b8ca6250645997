/*
 * Camera screen that runs face tracking on a preview and hands a byte array back to the calling
 * activity. Tracking starts in every onResume through faceTracker.a, which receives this activity
 * along with the preview and the option. Each f result then arrives in the a(f) override. Results
 * are dropped for the first 2.5 seconds, until a delayed runnable sets ready. When exactly one
 * entry comes through and trackOption.a() is false, the first entry of b() is returned with
 * RESULT_OK and the screen closes. onStop calls faceTracker.b(), and onDestroy clears the pending
 * runnable.
 */
package com.zenbetec.maixiaopu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.facetrack.FaceTrackOption;
import com.megvii.facetrack.camera.MVCameraPreview;
import com.megvii.facetrack.d;
import com.megvii.facetrack.e;
import com.megvii.facetrack.f;
import com.zenbetec.maixiaopu.FaceDataHolder;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.util.LogUtil;

/**
 * <p>
 * 图片采集页面
 * </p>
 */
public class FaceImageAcquisitionActivity extends BaseActivity implements d {

    /**
     * Intent extra key under which the caller supplies the FaceTrackOption read in initViews.
     */
    public static final String OPTION_EXTRA = "option";

    private MVCameraPreview cameraPreview;
    private e faceTracker;
    private TextView messageText;
    private ImageButton backButton;
    private LinearLayout messageLayout;
    private Handler delayHandler;
    /**
     * Stays false for the first 2500 ms after initViews, so a(f) ignores any result that arrives
     * earlier.
     */
    private boolean ready;

    private FaceTrackOption trackOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_image_acquisition);
        initViews();
    }

    private void initViews() {
        cameraPreview = (MVCameraPreview) findViewById(R.id.camera_preview);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        messageText = (TextView) findViewById(R.id.tv_msg);
        messageLayout = (LinearLayout) findViewById(R.id.ll_msg);

        faceTracker = new e();
        // The caller must put a FaceTrackOption under OPTION_EXTRA, because handleTrackResult
        // reads trackOption.a() directly.
        trackOption = getIntent().getParcelableExtra(OPTION_EXTRA);
        delayHandler = new Handler();
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

        // This 2500 ms delay is what turns ready on. It is posted on delayHandler so that onDestroy
        // can drop it if the screen closes first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FaceImageAcquisitionActivity.this.ready = true;
                messageText.setText("开始检测..");
            }
        }, 2500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTracking();
    }

    private void startTracking() {
        faceTracker.a(this, cameraPreview, trackOption, this);
    }

    @Override
    public void a(f trackResult) {
        if (ready) {
            handleTrackResult(trackResult);
        }
    }

    /**
     * 处理人脸检测
     */
    private void handleTrackResult(f trackResult) {
        // The branches are checked in order. A non-empty message is shown and nothing else
        // happens. An empty or null a() list is ignored. More than one entry only changes the
        // prompt. Exactly one entry hides the message and caches a() and b() in FaceDataHolder.
        String message = trackResult.d();             // 检测错误信息
        if (!TextUtils.isEmpty(message)) {            // 错误信息不为空
            messageLayout.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else if (trackResult.a() == null || trackResult.a().size() == 0) {    // 无脸部信息
            return;
        } else if (trackResult.a() != null && trackResult.a().size() > 1) {   // 多张脸部
            messageText.setText("请确保只有一张人脸进行识别");
        } else {
            messageLayout.setVisibility(View.GONE);
            FaceDataHolder.setCachedImages(trackResult.a());
            FaceDataHolder.setCachedThumbs(trackResult.b());
            // The result is returned only when trackOption.a() is false. Otherwise the data is
            // only cached and the screen stays open.
            if (!trackOption.a())
            {
                faceTracker.a();
                Intent intent = new Intent();
                // The returned bytes are the first entry of b(). The message put under
                // errorMessage is always null or empty in this branch.
                byte[] bytes = trackResult.b().get(0);
                LogUtil.i(bytes.length + "--------------------");
                intent.putExtra("image", bytes);
                intent.putExtra("errorMessage", message);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

        }
    }

    private void showMessage(String message) {
        messageText.setText(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        faceTracker.b();
    }


    @Override
    protected void onDestroy() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);  //会把Handler的全部Callback和Message都移除
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(ApiResponse response) {

    }

    @Override
    public void onFailure(ApiResponse response) {

    }

    @Override
    public void onError(ApiResponse response) {

    }
}
