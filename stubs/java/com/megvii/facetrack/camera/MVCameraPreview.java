/*
 * Stand-in for Megvii facetrack's MVCameraPreview: the camera preview view the tracker draws
 * into, i.e. the present CameraPreview.
 */
package com.megvii.facetrack.camera;

import android.content.Context;
import android.util.AttributeSet;

public class MVCameraPreview extends CameraPreview {
    public MVCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
