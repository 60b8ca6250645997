/*
 * Stand-in for Megvii facetrack's tracker (shrunk name e), without the native face model:
 * a(activity, preview, option, callback) opens the front camera (back if none) into the
 * preview, and every non-empty preview frame counts as one centred face of good quality, so the
 * callback gets f with the whole frame and the centred face square as JPEG.
 * a() stops reporting; b() also releases the camera.
 */
package com.megvii.facetrack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.megvii.facetrack.camera.CameraManager;
import com.megvii.facetrack.camera.MVCameraPreview;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import megvii.megfaceandroid.util.MegfaceCV;

public class e implements Camera.PreviewCallback {
    private CameraManager cameraManager;
    private d callback;
    private boolean tracking;

    public void a(Activity activity, MVCameraPreview preview, FaceTrackOption option, d callback) {
        b();
        this.callback = callback;
        cameraManager = new CameraManager(activity, this, preview);
        cameraManager.openCamera(true);
        if (preview.isAvailable()) {
            cameraManager.startPreview(preview.getSurfaceTexture());
        }
        tracking = true;
    }

    public void a() {
        tracking = false;
    }

    public void b() {
        tracking = false;
        if (cameraManager != null) {
            cameraManager.releaseCamera();
            cameraManager = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!tracking || data == null || data.length == 0 || cameraManager == null) {
            return;
        }
        Camera.Size size = cameraManager.getPreviewSize();
        int w = size.width, h = size.height;
        if (data.length < w * h * 3 / 2) {
            return;
        }
        byte[] bgr = MegfaceCV.convertNv21ToBGR(data, w, h);
        int side = Math.min(w, h) / 2;
        byte[] image = jpeg(bgr, w, 0, 0, w, h);
        byte[] face = jpeg(bgr, w, (w - side) / 2, (h - side) / 2, side, side);
        callback.a(new f(Collections.singletonList(image), Collections.singletonList(face), null));
    }

    private static byte[] jpeg(byte[] bgr, int stride, int left, int top, int w, int h) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = ((top + y) * stride + left + x) * 3;
                pixels[y * w + x] = 0xff000000 | (bgr[i + 2] & 0xff) << 16 | (bgr[i + 1] & 0xff) << 8 | (bgr[i] & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
