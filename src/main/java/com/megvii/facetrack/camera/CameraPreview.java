/*
 * Shows the camera preview in a TextureView and resizes itself to the dimensions CameraManager
 * reports. It listens to its own surface: onCameraOpened stores the manager, surface availability
 * starts the preview and surface destruction releases the camera. The manager must be opened
 * before the surface becomes available, because preview starts only if onCameraOpened has already
 * stored it.
 */
package com.megvii.facetrack.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener, CameraManager.OpenListener {

    /**
     * Null until onCameraOpened runs; every surface callback skips its work while it is null.
     */
    private CameraManager cameraManager;
    private float size = 1f;

    public static final float RATIO_20 = 0.2f;
    public static final float RATIO_25 = 0.25f;
    public static final float RATIO_30 = 0.3f;
    public static final float RATIO_35 = 0.35f;
    public static final float RATIO_40 = 0.4f;
    public static final float RATIO_45 = 0.45f;
    public static final float RATIO_50 = 0.5f;
    public static final float RATIO_55 = 0.55f;
    public static final float RATIO_60 = 0.6f;
    public static final float RATIO_65 = 0.65f;
    public static final float RATIO_70 = 0.7f;
    public static final float RATIO_75 = 0.75f;
    public static final float RATIO_80 = 0.8f;
    public static final float RATIO_85 = 0.85f;
    public static final float RATIO_90 = 0.9f;
    public static final float RATIO_95 = 0.95f;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers this view as its own listener, so all three constructors route surface events to
     * the methods below.
     */
    private void init() {
        setSurfaceTextureListener(this);
    }

    public void setSize(float size) {
        this.size = size;
    }

    /**
     * Fires once the texture exists. If the camera opened earlier, the preview is bound to this
     * texture and started; otherwise nothing happens, and no later callback tries again.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (cameraManager != null) {
            cameraManager.startPreview(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Releasing the camera here stops frames going to a texture that is going away. Returning
     * false leaves the release of the SurfaceTexture itself to its holder instead of this view.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (cameraManager != null) {
            cameraManager.releaseCamera();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onCameraOpened(CameraManager cameraManager, int previewViewWidth, int previewViewHeight) {
        this.cameraManager = cameraManager;
        ViewParent viewParent = this.getParent();

        // LayoutParams must match the parent's layout type, so the reported size is wrapped in the
        // matching class. Any other parent keeps the view's current size and only logs an error.
        if (viewParent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(previewViewWidth,
                    previewViewHeight);
            this.setLayoutParams(layoutParams);
        } else if (viewParent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewViewWidth,
                    previewViewHeight);
            this.setLayoutParams(layoutParams);
        } else if (viewParent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(previewViewWidth,
                    previewViewHeight);
            this.setLayoutParams(layoutParams);
        } else {
            Log.e("CameraPreview", "init failed");
        }

    }
}
