/*
 * Contract for an indicator that binds to a ViewPager, hears its page changes, and can refresh or
 * jump to an item.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);
	void notifyPageChanged(ViewPager pager,int position);
	void notifyDataSetChanged();
	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
