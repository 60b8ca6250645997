/*
 * Shows a banner that seems to wrap around endlessly. The caller's adapter is wrapped with one
 * extra page at each end. A page-change listener jumps from an extra page to the real page it
 * copies once scrolling stops. This looping listener is installed from the constructors onward,
 * and any listener the caller passes is kept inside it and receives the wrapped positions.
 * Scrolling of the content can also be switched off.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BannerViewPager extends MyViewPager {

    /**
     * Wrapper around the caller's adapter. The idle-jump logic reads its count, so setAdapter must
     * run before paging starts.
     */
    private LoopPagerAdapter loopAdapter;
    /**
     * When false, scrollTo calls are dropped, so the pages stay where they are.
     */
    private boolean scrollable = true;

    public BannerViewPager(Context context) {
        super(context);
        // Passing null still installs the looping listener, so the edge jumps work even if the
        // caller never sets a listener.
        setOnPageChangeListener(null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(null);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);
        // Position 1 is the first real page, because position 0 holds a copy of the last one.
        setCurrentItem(1);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Each call replaces the previous wrapper, so only the latest caller listener is notified.
        super.setOnPageChangeListener(new LoopPageChangeListener(listener));
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollable) {
            super.scrollTo(x, y);
        }
    }

    private class LoopPagerAdapter extends PagerAdapter {
        private PagerAdapter wrappedAdapter;

        public LoopPagerAdapter(PagerAdapter adapter) {
            this.wrappedAdapter = adapter;
            // 观察被包装adapter的变化，数据变化时同步刷新自身
            wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // Adds two extra slots: with 3 real pages this returns 5, for positions 0 to 4.
            return wrappedAdapter.getCount() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return wrappedAdapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int newPosition;
            // Maps wrapped positions to real ones: with 3 real pages, positions 0, 1, 2, 3, 4
            // become 2, 0, 1, 2, 0.
            if (position == 0) {
                newPosition = wrappedAdapter.getCount() - 1;
            } else if (position == wrappedAdapter.getCount() + 1) {
                newPosition = 0;
            } else {
                newPosition = position - 1;
            }
            return wrappedAdapter.instantiateItem(container, newPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            wrappedAdapter.destroyItem(container, position, object);
        }
    }

    private class LoopPageChangeListener implements OnPageChangeListener {
        private OnPageChangeListener listener;
        /**
         * Last selected wrapped position. It is set in onPageSelected and read when scrolling
         * settles.
         */
        private int currentPosition;

        public LoopPageChangeListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null)
                listener.onPageScrollStateChanged(state);

            // The jump waits for idle so it comes after the swipe animation, and it is done
            // without animation so the switch to an identical page is not seen. With 5 wrapped
            // pages, resting on 4 jumps to 1 and resting on 0 jumps to 3.
            if (state == SCROLL_STATE_IDLE) {
                if (currentPosition == loopAdapter.getCount() - 1) {
                    // 当前正好处于最后一页，我们会将其切换到第二位
                    setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    // 当前正好处于第一页，我们会将其切换到倒数第二位
                    setCurrentItem(loopAdapter.getCount() - 2, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null)
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            if (listener != null)
                listener.onPageSelected(position);
        }
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
