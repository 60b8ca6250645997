/*
 * Keeps a parent from taking a mostly horizontal swipe away from the pager. During each gesture it
 * sums the absolute horizontal and vertical movement, and once the horizontal sum is larger it
 * asks the parent not to intercept. Every event is still dispatched normally.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    private float lastX;
    private float lastY;
    private float absDeltaX;
    private float absDeltaY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart at each down event, so each gesture is judged on its own.
                absDeltaY = 0;
                absDeltaX = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                float currentX = event.getX();
                float currentY = event.getY();

                absDeltaX += Math.abs(currentX - lastX);
                absDeltaY += Math.abs(currentY - lastY);


                lastX = currentX;
                lastY = currentY;

                // The check compares running sums, not the last step: moves of (5, 2) then (-3, 4)
                // give 8 against 6, so the request is made.
                if (absDeltaX > absDeltaY) {
                    //                横向移动为主时，告诉父View不要拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
