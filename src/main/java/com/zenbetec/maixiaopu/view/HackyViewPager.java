/*
 * A ViewPager whose onInterceptTouchEvent catches IllegalArgumentException thrown by the
 * superclass. It prints the exception and reports the event as not intercepted, so the touch goes
 * on to the children instead of crashing.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 吞掉ViewPager在多点触控时偶发的IllegalArgumentException（pointerIndex out of range）
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
