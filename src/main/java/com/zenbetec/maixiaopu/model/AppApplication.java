/*
 * The application singleton: the current shop and user, the login state and a few flags that
 * screens share while the app runs.
 */
package com.zenbetec.maixiaopu.model;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.PreferenceStore;

public class AppApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static AppApplication instance;

	private Shop shop;
	private User user;
	private String memId;
	/**
	 * These flags live only in memory and return to their initial values whenever the process
	 * restarts.
	 */
	private boolean needLocate = true;
	private boolean newUser;
	private boolean showNewCoupon = true;
	// no download is running until the update button starts one
	private boolean apkDownloadClomplete = true;
	private boolean paying;
	private IWXAPI wxApi;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ImageLoader has to be initialised once before other code uses it; doing it here runs it
		// before any activity starts.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isLogIn() {
		// Login is judged only by a non-empty stored "token" preference, not by whether a user is
		// cached; the cast assumes the stored value is a String.
		boolean logIn = !TextUtils.isEmpty((String) PreferenceStore.getValue("token", ""));
		if (!logIn) {
			// the current user is the logged-in one: the cached user leaves with the token
			user = null;
		}
		return logIn;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	/**
	 * Goes through isLogIn, so once the token is gone the cached user is dropped and null is
	 * returned even if setUser was called.
	 */
	public User getCurrentUser() {
		return isLogIn() ? user : null;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public boolean isNeedLocate() {
		return needLocate;
	}

	public void setNeedLocate(boolean needLocate) {
		this.needLocate = needLocate;
	}

	public boolean isNewUser() {
		return newUser;
	}

	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	public boolean isShowNewCoupon() {
		return showNewCoupon;
	}

	public void setShowNewCoupon(boolean showNewCoupon) {
		this.showNewCoupon = showNewCoupon;
	}

	public boolean isApkDownloadClomplete() {
		return apkDownloadClomplete;
	}

	public void setApkDownloadClomplete(boolean apkDownloadClomplete) {
		this.apkDownloadClomplete = apkDownloadClomplete;
	}

	public boolean isPaying() {
		return paying;
	}

	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	public IWXAPI getWXApi() {
		// Created and registered with WX_APP_ID on the first call; later calls return the same
		// instance.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID);
			wxApi.registerApp(AppConstants.WX_APP_ID);
		}
		return wxApi;
	}

	public LocationClient getLocationClient(boolean openGps) {
		// Each call builds a new client with only the GPS option set; nothing here keeps a
		// reference, so starting and stopping it is up to the caller.
		LocationClient client = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		client.setLocOption(option);
		return client;
	}

	/**
	 * 会员升级提示
	 */
	public void showLevelUp(Activity activity, User user) {
		// user must be non-null, since its level is read directly for the title text.
		final Dialog dialog = LoadingDialog.createTwoButtonDialog(activity, R.layout.normal_dialog2,
				"恭喜您升级为" + LoadingUtil.getMemberLevelName(user.getLevel()), "确定");
		// Only the tv_pos button is wired, and it just cancels the dialog.
		dialog.findViewById(R.id.tv_pos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
