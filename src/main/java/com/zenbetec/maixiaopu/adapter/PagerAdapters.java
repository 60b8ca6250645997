/*
 * Lets a subclass build ViewPager pages the way a ListView adapter builds rows. instantiateItem
 * passes getView a page that destroyItem removed earlier, or null when none is pooled, and the
 * pool belongs to this adapter instance.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器：子类像ListView的Adapter一样实现getView，移出的页面View会被回收复用
 */
public class PagerAdapters {

    public static abstract class ViewRecyclingAdapter extends PagerAdapter {
        private final List<View> recycledViews = new ArrayList<>();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Takes from the end of the list; with an empty pool getView gets null and must
            // inflate a new page.
            View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
            View view = getView(position, convertView, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Pooled only after removeView, so a view later handed to getView has no parent.
            recycledViews.add((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key object, so identity is
            // enough.
            return view == object;
        }

        /**
         * 数据变化后让ViewPager重建所有页面
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
