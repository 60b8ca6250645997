/*
 * Stand-in for BGA QRCode's QRCodeView. A camera is a device, so this view's camera is shown
 * the frames a run puts before it with showToCamera(Bitmap). The screen shown is the one whose
 * camera opened last and is still open (startCamera to stopCamera or onDestroy): only its view
 * reads frames, while it scans (startSpot on its open camera). The next frame is decoded for real
 * by the subclass and a found text goes to Delegate.onScanQRCodeSuccess on the main thread; as
 * with the real view, scanning then pauses until startSpot is called again. Each frame is read
 * once. Flashlight calls only keep state.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class QRCodeView extends RelativeLayout {
    private static final List<QRCodeView> OPEN_CAMERAS = new ArrayList<>();
    private static Bitmap frame;

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean flashlightOn;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts a frame before the camera; the view on screen reads it while it scans. */
    public static void showToCamera(Bitmap image) {
        frame = image;
        new Handler(Looper.getMainLooper()).post(DELIVER);
    }

    private static final Runnable DELIVER = new Runnable() {
        @Override
        public void run() {
            QRCodeView view = OPEN_CAMERAS.isEmpty() ? null : OPEN_CAMERAS.get(OPEN_CAMERAS.size() - 1);
            if (frame == null || view == null || !view.spotting) {
                return;
            }
            Bitmap image = frame;
            frame = null;
            String text = view.decode(image);
            if (text != null && !text.isEmpty()) {
                view.spotting = false;
                if (view.delegate != null) {
                    view.delegate.onScanQRCodeSuccess(text);
                }
            }
        }
    };

    /** Decodes one camera frame; null when it holds no code. */
    protected abstract String decode(Bitmap image);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void startCamera() {
        cameraOn = true;
        OPEN_CAMERAS.remove(this);
        OPEN_CAMERAS.add(this);
    }

    public void stopCamera() {
        stopSpot();
        closeFlashlight();
        cameraOn = false;
        OPEN_CAMERAS.remove(this);
    }

    public void startSpot() {
        spotting = cameraOn;
        new Handler(Looper.getMainLooper()).post(DELIVER);
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        scanBoxView.setVisibility(View.GONE);
    }

    public void openFlashlight() {
        flashlightOn = cameraOn;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
