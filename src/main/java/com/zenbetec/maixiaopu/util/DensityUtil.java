/*
 * Converts dp to pixels by the screen density, adding 0.5 before truncating so the result rounds;
 * 10dp at density 1.5 gives 15.
 */
package com.zenbetec.maixiaopu.util;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, int dp) {
		return dp2px(context, dp);
	}
}
