/*
 * Grid layout manager that sizes a list to the height of its rows when they fit. It measures one
 * item per row and sums their heights, and uses that total if it is below the offered height.
 * Otherwise the standard grid measuring runs.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapHeightGridLayoutManager extends GridLayoutManager {

    /**
     * 存储测量得到的item宽和高
     */
    private int[] childSizes = new int[2];
    /**
     * Span count given at construction, used as the step between measured positions.
     */
    private int spanCount;

    public WrapHeightGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.spanCount = spanCount;
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {

        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int height = 0;
        int firstVisiblePosition = 0;
        int lastVisiblePosition = getItemCount() - 1;
        //每行测量一个item，累加得到所有行的总高度
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i += spanCount) {
            // Only the first item of each row is measured, as if every item in a row had the same
            // height. With 7 items and 3 spans, positions 0, 3 and 6 are measured, giving three
            // rows.
            measureItem(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSizes);
            height += childSizes[1];
        }
        // A spec size of 0 can never exceed the sum, so the standard path runs. An empty list sums
        // to 0 and takes the custom path whenever the offered size is positive.
        if (height < heightSize) {
            switch (heightMode) {
                // Under EXACTLY the offered height wins over the smaller sum; otherwise the sum is
                // used. The width is always the offered width.
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
            }
            setMeasuredDimension(widthSize, height);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    private void measureItem(RecyclerView.Recycler recycler, int position,
                             int widthSpec, int heightSpec, int[] childSize) {
        // The view comes from the recycler and goes back through recycleView once measured, so
        // measuring keeps no extra views.
        View child = recycler.getViewForPosition(position);
//            1.处理分隔线的影响
        super.measureChildWithMargins(child, 0, 0);
        if (child != null) {

            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();


//            通过 getChildMeasureSpec()方法来获得子控件宽高的测量规格
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + getLeftDecorationWidth(child) + getRightDecorationWidth(child), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop()+getPaddingBottom()+getTopDecorationHeight(child)+getBottomDecorationHeight(child), p.height);
//            2.子控件调用自身的 measure() 方法完成测量。
            child.measure(childWidthSpec, childHeightSpec);

//            3.记录子控件包含外边距的宽和高
            childSize[0] = getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
            // Written into the shared array, which the caller reads right after each call, before
            // the next item overwrites it.
            childSize[1] = getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;


//            4.测量完成后回收该View
            recycler.recycleView(child);
        }
    }


}
