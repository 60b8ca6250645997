/*
 * Shrinks ViewPager pages as they move away from the centre.
 */
package com.zenbetec.maixiaopu.util;

import android.view.View;

import android.support.v4.view.ViewPager;

public class PageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.7f;
	private static final float HALF_SCALE = 0.5f;


	/**
	 * Scale is 1 - 0.3 × |position|, so the centred page is full size, a page halfway off is 0.85,
	 * and pages at or beyond ±1 sit at 0.7.
	 */
	@Override
	public void transformPage(View view, float position) {

		if (position < -1 || position > 1) {
			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);
		} else if (position <= 1) { // [-1,1]
			Math.max(MIN_SCALE, 1 - Math.abs(position));

			if (position < 0) {
				float scale = 0.3f * position + 1;
				view.setScaleX(scale);
				view.setScaleY(scale);
			} else {
				float scale = 1 - 0.3f * position;
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
		}

	}

}
