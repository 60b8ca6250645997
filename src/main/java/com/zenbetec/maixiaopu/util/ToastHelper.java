/*
 * Shows plain short toasts, printing and swallowing any exception thrown while creating or showing
 * them. Also shows a centred long toast with an image placed before its text.
 */
package com.zenbetec.maixiaopu.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastHelper {
	public static void showToast(Context context, String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, int message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showCustomToast(Context context, int img,
									   CharSequence message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Casts the toast's default view to LinearLayout; adding the image at index 0 places it
		// before the message text.
		LinearLayout linearLayout = (LinearLayout) toast.getView();
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(img);
		linearLayout.addView(imageView, 0);
		toast.show();
	}
}
