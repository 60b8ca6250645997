/*
 * LinearLayout that draws its own divider drawable between visible children, using the divider,
 * showDividers and dividerPadding values of a theme style. Measuring reserves room by writing the
 * divider's width or height into each qualifying child's leading margin. Drawing then paints the
 * drawable inside that margin. shouldDrawDivider is the single rule both passes consult, so the
 * reserved space and the painted dividers stay in step.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

class DividerLinearLayout extends LinearLayout {
  /**
   * The order here must match the index constants below, because the TypedArray returns values by
   * their position in this array.
   */
  private static final int[] DIVIDER_ATTRS = {
      android.R.attr.divider,
      android.R.attr.showDividers,
      android.R.attr.dividerPadding,
  };

  private static final int DIVIDER_INDEX = 0;
  private static final int SHOW_DIVIDERS_INDEX = 1;
  private static final int DIVIDER_PADDING_INDEX = 2;

  private Drawable divider;
  private int dividerWidth;
  private int dividerHeight;
  private int showDividers;
  private int dividerPadding;

  public DividerLinearLayout(Context context, int defStyle) {
    super(context);

    // With a null AttributeSet, values come only from the style the defStyle theme attribute
    // points to. Missing values fall back to the defaults given when reading.
    final TypedArray a = context.obtainStyledAttributes(null,
        DIVIDER_ATTRS, defStyle, 0);
    setDividerDrawable(a.getDrawable(DIVIDER_INDEX));
    dividerPadding = a.getDimensionPixelSize(DIVIDER_PADDING_INDEX, 0);
    showDividers = a.getInteger(SHOW_DIVIDERS_INDEX, 0);
    // The TypedArray goes back to the pool here and must not be read after this call.
    a.recycle();
  }

  @Override
  public void setDividerDrawable(Drawable divider) {
    // Setting the same drawable again returns early and skips a needless relayout.
    if (divider == this.divider) {
      return;
    }
    this.divider = divider;
    if (divider != null) {
      dividerWidth = divider.getIntrinsicWidth();
      dividerHeight = divider.getIntrinsicHeight();
    } else {
      dividerWidth = 0;
      dividerHeight = 0;
    }
    // When there is no divider, the view is marked as drawing nothing so onDraw can be skipped.
    // Setting a divider clears the flag so onDraw runs again.
    setWillNotDraw(divider == null);
    // Margins reserved during measure depend on the divider's size, so the layout must be measured
    // again.
    requestLayout();
  }

  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
      int parentHeightMeasureSpec, int heightUsed) {

    final int index = indexOfChild(child);
    final int orientation = getOrientation();
    final LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();

    // The margin is written into the child's own LayoutParams and replaces any margin it had. This
    // makes the parent leave exactly one divider's thickness before the child.
    if (shouldDrawDivider(index)) {
      if (orientation == VERTICAL) {
        params.topMargin = dividerHeight;
      } else {
        params.leftMargin = dividerWidth;
      }
    }

    final int count = getChildCount();
    if (index == count - 1 && shouldDrawDivider(count)) {
      if (orientation == VERTICAL) {
        params.bottomMargin = dividerHeight;
      } else {
        params.rightMargin = dividerWidth;
      }
    }

    super.measureChildWithMargins(
        child,
        parentWidthMeasureSpec, widthUsed,
        parentHeightMeasureSpec, heightUsed);
  }

  /**
   * Dividers are painted before super.onDraw. Children are drawn later in dispatchDraw, so they
   * end up on top of the dividers.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (divider != null) {
      // A vertical layout stacks its children, so the dividers between them are horizontal strips.
      // A horizontal layout gets vertical strips.
      if (getOrientation() == VERTICAL) {
        drawHorizontalDividers(canvas);
      } else {
        drawVerticalDividers(canvas);
      }
    }

    super.onDraw(canvas);
  }

  private void drawHorizontalDividers(Canvas canvas) {
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child != null && child.getVisibility() != GONE) {
        if (shouldDrawDivider(i)) {
          final LayoutParams lp = (LayoutParams) child.getLayoutParams();
          // The divider fills the top margin reserved during measure. For example, a child top of
          // 40 with a 2px divider gives a strip from 38 to 40.
          final int top = child.getTop() - lp.topMargin;
          drawHorizontalDivider(canvas, top);
        }
      }
    }
    if (shouldDrawDivider(count)) {
      final View child = getChildAt(count - 1);
      final int bottom = (child == null ? getHeight() - getPaddingBottom() - dividerHeight :
          child.getBottom());
      drawHorizontalDivider(canvas, bottom);
    }
  }

  private void drawVerticalDividers(Canvas canvas) {
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child != null && child.getVisibility() != GONE) {
        if (shouldDrawDivider(i)) {
          final LayoutParams lp = (LayoutParams) child.getLayoutParams();
          final int left = child.getLeft() - lp.leftMargin;
          drawVerticalDivider(canvas, left);
        }
      }
    }
    if (shouldDrawDivider(count)) {
      final View child = getChildAt(count - 1);
      final int right = child == null ? getWidth() - getPaddingRight() - dividerWidth :
          child.getRight();
      drawVerticalDivider(canvas, right);
    }
  }

  /**
   * The strip spans the width inside the padding, inset further by dividerPadding on each side.
   * For example, width 300, side padding 10 and dividerPadding 8 give x from 18 to 282.
   */
  private void drawHorizontalDivider(Canvas canvas, int top) {
    divider.setBounds(
        getPaddingLeft() + dividerPadding,
        top,
        getWidth() - getPaddingRight() - dividerPadding,
        top + dividerHeight);
    divider.draw(canvas);
  }

  /**
   * This is the mirror of the horizontal case: the strip spans the height inside the padding,
   * inset by dividerPadding at the top and bottom.
   */
  private void drawVerticalDivider(Canvas canvas, int left) {
    divider.setBounds(
        left,
        getPaddingTop() + dividerPadding,
        left + dividerWidth,
        getHeight() - getPaddingBottom() - dividerPadding);
    divider.draw(canvas);
  }

  // A divider goes before a child only in "middle" mode and when a visible child precedes it.
  private boolean shouldDrawDivider(int index) {
    final int count = getChildCount();
    // Index 0 and index count are both excluded, so there is never a divider before the first
    // child or after the last. With three children, only indices 1 and 2 can qualify.
    if (index == 0 || index == count || (showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
      return false;
    }

    // The scan walks backwards over earlier children. If all of them are GONE, this child is the
    // first visible one and gets no divider. For example, with A GONE, B and C visible, B gets
    // none and C gets one.
    for (int i = index - 1; i >= 0; i--) {
      if (getChildAt(i).getVisibility() != GONE) {
        return true;
      }
    }
    return false;
  }
}
