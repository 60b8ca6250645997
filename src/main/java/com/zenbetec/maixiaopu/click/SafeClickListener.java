/*
 * Debounces clicks: onSafeClick runs only when more than CLICK_INTERVAL (3000 ms) has passed
 * since the last accepted click. For example, after a tap accepted at 0, taps at 2000 and 3000 are
 * dropped and a tap at 3001 runs. Dropped taps don't reset the timer.
 */
package com.zenbetec.maixiaopu.click;

import android.view.View;

import java.util.Calendar;

/**
 * 防重复点击监听器
 */
public abstract class SafeClickListener implements View.OnClickListener {

    public static final int CLICK_INTERVAL = 3000;
    /**
     * Starts at 0, so the first click is always accepted.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View v);
}
