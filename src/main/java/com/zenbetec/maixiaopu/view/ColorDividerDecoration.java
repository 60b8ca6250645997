/*
 * A RecyclerView decoration that reserves height pixels below every item and paints that gap in
 * one colour. The one-argument constructor uses a 1-pixel line.
 */
package com.zenbetec.maixiaopu.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纯色分割线：每个item下方留出height像素，并用color填充
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public ColorDividerDecoration(int color) {
        this(color, 1);
    }

    public ColorDividerDecoration(int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the last item also gets a divider below it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bar starts below the child's bottom margin, in the gap that getItemOffsets added
            // after that margin. A child ending at 200 with an 8-pixel margin and height 2 is
            // painted from 208 to 210.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
        }
    }
}
