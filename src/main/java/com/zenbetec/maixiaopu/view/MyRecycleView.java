/*
 * Makes the list as tall as its content by replacing the height spec during measuring; the width
 * spec passes through unchanged.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView高度自适应
 */

public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
//        高度自适应
        int newHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // AT_MOST with a huge size lets the list grow to fit every item. The shift keeps the size
        // inside the 30 bits a MeasureSpec has for it, since the top two bits hold the mode.
        super.onMeasure(widthSpec, newHeightSpec);
    }
}
