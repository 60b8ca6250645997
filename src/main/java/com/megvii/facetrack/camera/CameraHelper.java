/*
 * Static helpers behind CameraManager. They pick a preview size, compute the display rotation for
 * a camera, and scale the preview to fit the screen while keeping its aspect ratio.
 */
package com.megvii.facetrack.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CameraHelper {

    @SuppressWarnings("deprecation")
    static Camera.Size findBestPreviewSize(
            Camera.Parameters parameters, int width, int height) {

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

        ArrayList<Camera.Size> filterList = new ArrayList<>();
        for (Camera.Size previewSize : previewSizes) {

            // Only landscape sizes are kept; if none remain, get(0) below throws
            // IndexOutOfBoundsException.
            if ((previewSize.width > previewSize.height)) {
                filterList.add(previewSize);
            }
        }

        Collections.sort(filterList, new Comparator<Object>() {

            public int compare(Object o1, Object o2) {

                return compareSizes((Camera.Size) o1, (Camera.Size) o2);
            }

            int compareSizes(Camera.Size s1, Camera.Size s2) {
                // Ranks sizes by their absolute area distance from the target. For 640x480 (area
                // 307200), a 640x480 size scores 0, 800x600 scores 172800 and 320x240 scores
                // 230400. Equal scores keep their supported-list order because the sort is stable.
                return (Math.abs(s1.width * s1.height - width * height) - (
                        Math.abs(s2.width * s2.height - width * height)));

            }

        });
        return filterList.get(0);
    }

    static int getCameraDisplayOrientation(Activity activity, int cameraId) {

        // See android.hardware.Camera.setCameraDisplayOrientation for
        // documentation.

        int result;
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Example: a front camera mounted at 270 with the display at 90 gives (270+90)%360 = 0,
        // which stays 0 after mirroring. A back camera at 90 with rotation 0 gives 90. An unlisted
        // rotation leaves degrees at 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    static Point getPreviewViewSize(Context mContext, Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();

        Display dm = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        try {
            // getRealMetrics is reached by reflection and gives the full display size; if the call
            // fails, the metrics keep their initial values.
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(dm,
                    metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }

        float scale = 1;
        // The preview size is landscape, so in portrait its height spans the screen width. For
        // example, a 1080x1920 screen with a 640x480 preview gives scale min(2.25, 3) = 2.25 and a
        // 1080x1440 view.
        if (isPortrait(mContext)) {
            scale = Math.min((1.0f * metrics.widthPixels / previewSize.height),
                    (1.0f * metrics.heightPixels / previewSize.width));
        } else {
            scale = Math.min((1.0f * metrics.heightPixels / previewSize.height),
                    (1.0f * metrics.widthPixels / previewSize.width));
        }
        int previewX = (int) (previewSize.height * scale);
        int previewY = (int) (previewSize.width * scale);
        Point preViewSize;
        if (isPortrait(mContext)) {
            preViewSize = new Point(previewX, previewY);
        } else {
            // In landscape the same numbers are swapped, so a 1920x1080 screen gives a 1440x1080
            // view.
            preViewSize = new Point(previewY, previewX);
        }

        return preViewSize;
    }

    static boolean isPortrait(Context mContext) {
        // Only ORIENTATION_PORTRAIT counts; any other value is treated as landscape.
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
