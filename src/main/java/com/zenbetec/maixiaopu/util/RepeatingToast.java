/*
 * Keeps one application-wide Toast on screen for a chosen time by showing it again every 3300 ms
 * on the main looper, then cancelling it once the time is up. showForDuration stops any current
 * run and posts the repeating runnable. It then starts a sleeper thread that cancels the toast
 * only if no newer call has bumped the shown counter in the meantime.
 */
package com.zenbetec.maixiaopu.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.zenbetec.maixiaopu.model.AppApplication;

public class RepeatingToast {
	public static final long LONG_DELAY_MS = 3300;
	public static final long SHORT_DELAY_MS = 1500;

	private static RepeatingToast instance;

	private Context context;
	private Toast toast = null;
	private Handler handler = null;
	/**
	 * Generation counter: a sleeper thread cancels only when its own number is still the latest.
	 */
	private volatile int shown = 0;

	private RepeatingToast() {
		context = AppApplication.getInstance().getApplicationContext();
		handler = new Handler(context.getMainLooper());
		toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}

	/**
	 * Creates the singleton lazily, so AppApplication must already be initialised at the first
	 * call.
	 */
	public static RepeatingToast getInstance() {
		if (instance == null)
			instance = new RepeatingToast();

		return instance;
	}

	public void show(String message, long duration) {
		toast.setText(message);
		showForDuration(duration);
	}

	public void show(int resId) {
		show(context.getResources().getString(resId));
	}
	
	public void show(String message) {
		toast.setText(message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		showForDuration(SHORT_DELAY_MS);
	}

	public void showLong(String message) {
		toast.setText(message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		showForDuration(LONG_DELAY_MS);
	}

	// 反复显示Toast，直到duration毫秒后取消
	public void showForDuration(final long duration) {
		cancel();

		handler.post(repeatRunnable);
		final int current = ++shown;

		new Thread() {
			@Override
			public void run() {
				try {
					sleep(duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Example: show A takes number 1, and show B arrives 500 ms later with number 2.
				// When A's thread wakes it sees 2 and leaves B running.
				if (current == shown)
					cancel();
			}
		}.start();
	}

	public void cancel() {
		handler.removeCallbacks(repeatRunnable);
		toast.cancel();
	}

	private Runnable repeatRunnable = new Runnable() {
		public void run() {
			toast.show();
			handler.postDelayed(repeatRunnable, LONG_DELAY_MS);
		}
	};

	// 用单例显示一个居中的短提示
	public static void showToast(String msg) {
		getInstance().show(msg);
	}

	// 空实现
	public static void doNothing(int notifyId) {

	}

}
