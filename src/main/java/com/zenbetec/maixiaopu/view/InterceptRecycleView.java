/*
 * Takes every touch event for the list itself. Interception always returns true, so item views
 * never get touches, and the list's own touch handling, such as scrolling, sees the whole gesture.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptRecycleView extends RecyclerView {

    public InterceptRecycleView(Context context) {
        super(context);
    }

    public InterceptRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
//        拦截所有触摸事件，不再分发给子View
        return true;
    }
}
