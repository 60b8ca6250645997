/*
 * Plays a 100 ms quarter-turn about the view's centre, 0 to 90 degrees when ifRight2Left is true
 * and 90 back to 0 otherwise, and fillAfter keeps the final angle once the animation ends.
 */
package com.zenbetec.maixiaopu.util;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ImageRotator {
    private ImageRotator(){}

    public static void rotateImage(ImageView view, boolean ifRight2Left) {
        float fromDegrees = ifRight2Left ? 0 : 90;
        float toDegrees = ifRight2Left ? 90 : 0;

        float pivotX = view.getWidth() / 2.0f;
        float pivotY = view.getHeight() / 2.0f;

        RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        ra.setDuration(100);
        ra.setFillAfter(true);

        view.startAnimation(ra);
    }
}
