/*
 * Keeps two pagers in step. Each touch event and page change on this pager is first replayed on
 * the linked pager, then handled here. During the replay the linked pager is locked, so its own
 * overrides do not send the call back and recurse endlessly. A pager forwards only to the pager
 * given to setViewPager, so two-way sync needs each pager to be given the other before any touch
 * or page change.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 两个ViewPager相互联动
 * 一个ViewPager的事件和页面切换会同步到关联的ViewPager
 * 注意：
 * 防止相互调用（A设置B，B设置A）造成死循环--》设置锁locked
 */
public class CustomPager extends ViewPager {
    /**
     * Must be set before any forwarding override runs, since those methods use it without a check.
     */
    CustomPager linkedPager;
    private boolean locked;

    public CustomPager(Context context){
        super(context);
    }

    public CustomPager(Context context, AttributeSet arrts){
        super(context,arrts);
    }

    /**
     * onInterceptTouchEvent 事件拦截
     * 同时让关联的ViewPager也处理该事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean mIsIntercepted = false;
        try {
            if(!locked){//防止相互调用，锁住关联的ViewPager
                linkedPager.setLocked(true);
                //linkedPager处理拦截
                linkedPager.onInterceptTouchEvent(event);
                linkedPager.setLocked(false);
            }
            // Only this pager's answer is returned; the linked pager's result is ignored. An
            // IllegalArgumentException from either call is logged and gives false.
            mIsIntercepted = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        return mIsIntercepted;
    }

    /**
     * onTouchEvent 事件消费
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean mIsConsumed = false;
        if(!locked) {
            linkedPager.setLocked(true);
            // The linked call sits outside the try here, so only exceptions from this pager's own
            // handling are caught and turned into false.
            linkedPager.onTouchEvent(event);
            linkedPager.setLocked(false);
        }
        try {
             mIsConsumed = super.onTouchEvent(event);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return mIsConsumed;
    }

    /**
     * 设置关联的ViewPager
     */
    public void setViewPager(CustomPager viewPager){
        this.linkedPager = viewPager;
    }

    /**
     * 相互联动时加锁，避免互相触发造成死循环
     */
    public void setLocked(boolean locked){
        this.locked = locked;
    }

    /**
     * Mirrored the same way as setCurrentItem: the linked pager runs it first under the lock, then
     * this pager does.
     */
    @Override
    public void setCurrentItem(int item,boolean smoothScroll){
        if(!locked){
            linkedPager.setLocked(true);
            linkedPager.setCurrentItem(item,smoothScroll);
            linkedPager.setLocked(false);
        }
        super.setCurrentItem(item,smoothScroll);
    }

    @Override
    public void setCurrentItem(int item){
        if(!locked){
            linkedPager.setLocked(true);
            linkedPager.setCurrentItem(item);
            linkedPager.setLocked(false);
        }
        super.setCurrentItem(item);
    }
}
