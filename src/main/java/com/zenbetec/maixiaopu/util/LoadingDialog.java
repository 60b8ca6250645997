/*
 * Keeps one app-wide loading dialog in a lazily created singleton and remembers which Context
 * showed it. It also builds untitled, transparent-background dialogs from layouts.
 * showDefaultLoading reuses the dialog for the same Context; for a different Context it first
 * dismisses the old dialog and then builds a new one. dismissLoading acts only for the Context
 * that showed the dialog, so one screen cannot close another's loader. The static factories return
 * dialogs without showing them.
 */
package com.zenbetec.maixiaopu.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;

/**
 * 网络请求时的加载框(单例), 以及按布局创建对话框的工厂方法
 */
public class LoadingDialog {
	private static LoadingDialog instance;
	private Dialog loadingDialog;
	private Context loadingContext;

	public static synchronized LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	public void showDefaultLoading(boolean cancelable, Context context) {
		// Contexts are compared by identity. A Dialog belongs to the window of the Context it was
		// built with, so a different screen needs its own.
		if (loadingDialog == null || loadingContext != context) {
			// Passing the stored context makes dismissLoading's identity check match, so the old
			// dialog is closed and both fields are cleared before the new one is built.
			dismissLoading(loadingContext);
			loadingDialog = newDialog(context);
			loadingDialog.setContentView(new ProgressBar(context));
			loadingContext = context;
		}
		// Cancelability is applied on every call, so a reused dialog takes the latest caller's
		// choice.
		loadingDialog.setCancelable(cancelable);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** 只关闭由同一context显示的加载框 */
	public void dismissLoading(Context context) {
		if (loadingDialog != null && loadingContext == context) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Clearing both fields makes the next showDefaultLoading build a fresh dialog.
			loadingDialog = null;
			loadingContext = null;
		}
	}

	/** 无标题、透明背景的对话框 */
	private static Dialog newDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature has to run before any content is set, and every caller here sets
		// the content afterwards.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	/** 以layoutId为内容的对话框, 不会自动显示 */
	public static Dialog createDialog(Context context, int layoutId) {
		Dialog dialog = newDialog(context);
		dialog.setContentView(layoutId);
		return dialog;
	}

	public static Dialog createDialogCancelable(Context context, int layoutId, boolean cancelable) {
		Dialog dialog = createDialog(context, layoutId);
		dialog.setCancelable(cancelable);
		// A single flag controls cancelling by the back key and by a touch outside the dialog.
		dialog.setCanceledOnTouchOutside(cancelable);
		return dialog;
	}

	/** 提示文字放在tv_content, 两个按钮为tv_pos与tv_nav */
	public static Dialog createThreeButtonDialog(Context context, int layoutId, String content, String posText, String navText) {
		// Reuses the two-button setup for tv_content and tv_pos, then adds the text for tv_nav.
		Dialog dialog = createTwoButtonDialog(context, layoutId, content, posText);
		((TextView) dialog.findViewById(R.id.tv_nav)).setText(navText);
		return dialog;
	}

	/** 提示文字放在tv_content, 按钮为tv_pos */
	public static Dialog createTwoButtonDialog(Context context, int layoutId, String content, String posText) {
		Dialog dialog = createDialog(context, layoutId);
		((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
		((TextView) dialog.findViewById(R.id.tv_pos)).setText(posText);
		return dialog;
	}
}
