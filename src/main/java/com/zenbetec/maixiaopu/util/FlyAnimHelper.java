/*
 * Animates a view moving from a start point to another view. Both public entry points find a start
 * point in window coordinates and hand it to runFlyAnimation. runFlyAnimation lays a transparent
 * full-screen LinearLayout over the activity's decor view and places the flying view in it by
 * margins. It then plays a 400 ms translation toward the end view. The caller's listener gets
 * every animation callback, and after the end callback the overlay is removed from the decor view.
 * The fragment must be attached to an activity, because the overlay is added to that activity's
 * window.
 */
package com.zenbetec.maixiaopu.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class FlyAnimHelper {

	/**
	 * 起点坐标直接给出
	 * 
	 * @param flyView
	 *            需要动画的View布局
	 * @param endView
	 *            终点的View布局
	 * @param startCoordinate
	 *            起点坐标
	 */
	public static void startFlyAnimation(Context mContext, final View flyView,
			final View endView, int[] startCoordinate, Fragment fragment,
			Animation.AnimationListener listener) {
		// startCoordinate needs at least two entries, x then y, in window coordinates, because
		// they become margins in the overlay.
		LogUtil.log("起点坐标x:" + startCoordinate[0] + "-----y:" + startCoordinate[1]);
		runFlyAnimation(mContext, flyView, startCoordinate, endView, fragment,
				listener);
	}

	/**
	 * 起点坐标取自起始View的位置
	 * 
	 * @param flyView
	 *            飞行的View布局
	 * @param startView
	 *            起始的View
	 * @param endView
	 *            终点的View
	 */
	public static void startFlyAnimation(Context mContext, final View flyView,
			final View startView, final View endView, Fragment fragment,
			Animation.AnimationListener listener) {
		int[] startCoordinate = new int[2];
		startView.getLocationInWindow(startCoordinate);// 获取相对于窗口左上角的坐标
		LogUtil.log("起点坐标x:" + startCoordinate[0] + "-----y:" + startCoordinate[1]);
		runFlyAnimation(mContext, flyView, startCoordinate, endView, fragment,
				listener);
	}

	private static void runFlyAnimation(Context mContext, final View flyView,
			int[] startCoordinate, final View endView, Fragment fragment,
			final Animation.AnimationListener listener) {
		// 存放动画的布局
		final ViewGroup animLayout = addOverlayLayout(fragment, mContext);
		// 在存放动画的布局里添加一个view，相当于开辟了一个用该布局作为画布，独立使用的小控件
		animLayout.addView(flyView);
		// 设置飞行View的起始位置
		final View view = applyPosition(flyView, startCoordinate);
		int[] cartIcon = new int[2];
		// 获取终点在窗口中的位置
		endView.getLocationInWindow(cartIcon);

		LogUtil.log("终点坐标 x:" + cartIcon[0] + "-----y:" + cartIcon[1]);

		final int[] endCoordinate = new int[2];
		endCoordinate[0] = cartIcon[0];
		// The target is the end view's left edge and half its height above its top. Example: an
		// end view at (600, 1200) with height 80 gives a target of (600, 1160).
		endCoordinate[1] = cartIcon[1] - endView.getHeight() / 2;

		// startX is start minus end, so the X animation moves by -startX. Example: start x 100 and
		// end x 600 give startX -500, which moves 500 pixels right. endY is already target minus
		// start.
		int startX = startCoordinate[0] - endCoordinate[0];
		int endY = endCoordinate[1] - startCoordinate[1];

		TranslateAnimation translateAnimationX = new TranslateAnimation(0, 0
				- startX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// Y accelerates while X stays linear, so the view follows a curved path rather than a
		// straight line.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator. setDuration on the set applies the 400
		// ms to both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);// 动画的执行时间
		view.startAnimation(set);
		// 添加动画结束监听，结束后移除存放动画的布局
		set.setAnimationListener(new Animation.AnimationListener() {
			// Each callback is forwarded to the caller's listener, so listener must be non-null.
			@Override
			public void onAnimationStart(Animation animation) {
				listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onAnimationEnd(animation);
				// Removal is deferred with post, so the overlay is detached after this end
				// callback has returned.
				animLayout.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) animLayout.getParent()).removeView(animLayout);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				listener.onAnimationRepeat(animation);
			}
		});
	}

	/**
	 * 在Activity的DecorView上盖一层透明的全屏布局，用来放飞行的View
	 */
	private static ViewGroup addOverlayLayout(Fragment fragment,
			Context mContext) {
		// 这里是重点 将这个布局添加到整个底层哦
		ViewGroup decorView = (ViewGroup) fragment.getActivity().getWindow()
				.getDecorView();
		// The overlay fills the decor view, so margins inside it line up with coordinates from
		// getLocationInWindow.
		LinearLayout animLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Each call adds a new overlay, so flights that overlap each run in their own layer and
		// remove only that layer.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		decorView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 这个是控制View的坐标，父控件是LinearLayout
	 */
	private static View applyPosition(View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins put the view's top-left corner at the given x and y inside the overlay.
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		view.setLayoutParams(layoutParams);
		return view;
	}

}
