/*
 * Opens a device camera, sets a preview size near 640x480 and a display orientation, and reports
 * to an OpenListener the on-screen size the preview should take. openCamera must run first.
 * startPreview then binds the opened camera to a SurfaceTexture, and releaseCamera stops and frees
 * it, after which both do nothing until the next openCamera.
 */
package com.megvii.facetrack.camera;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

public class CameraManager {
    private static final String TAG = "CameraManager";
    private Camera camera;
    private Activity activity;
    private Camera.Size previewSize;
    private int displayOrientation;
    private Camera.PreviewCallback previewCallback;
    private OpenListener listener;

    public CameraManager(Activity activity, Camera.PreviewCallback previewCallback, OpenListener listener) {
        this.activity = activity;
        this.previewCallback = previewCallback;
        this.listener = listener;
    }

    public void openCamera(boolean useFront) {
        // Id zero is the default. If opening the requested camera throws, a second attempt uses
        // the back camera, and an exception from that attempt reaches the caller.
        int cameraID = 0;
        if (useFront) {
            cameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        try {
            camera = Camera.open(cameraID);
        } catch (Exception e) {
            if (Camera.getNumberOfCameras() > 0) {
                cameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
                camera = Camera.open(cameraID);
            } else {
                cameraID = -1;
                camera = null;
            }
        }
        // With no cameras the method returns without calling the listener.
        if (camera == null) {
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, cameraInfo);


         // set Camera parameters
        Camera.Parameters parameters = camera.getParameters();
        // Of the supported landscape sizes, the one whose area is closest to 640x480 is chosen.
        previewSize = CameraHelper.findBestPreviewSize(camera.getParameters(), 640, 480);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        displayOrientation = CameraHelper.getCameraDisplayOrientation(activity, cameraID);
        camera.setDisplayOrientation(displayOrientation);

        camera.setParameters(parameters);
        camera.setPreviewCallback(previewCallback);

        // Read only after setParameters, so the view size is computed from the preview size just
        // applied.
        Point preViewSize = CameraHelper.getPreviewViewSize(activity, camera);


        if (listener != null) {
            listener.onCameraOpened(this, preViewSize.x, preViewSize.y);
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                // A failed binding leaves the preview unstarted.
                return;
            }

            camera.startPreview();
        }
    }

    public void releaseCamera() {

        if (null != camera) {
            // Nulling the reference makes repeated calls harmless and turns startPreview into a
            // no-op.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public interface OpenListener {
        void onCameraOpened(CameraManager cameraManager, int previewViewWidth, int previewViewHeight);
    }

}
