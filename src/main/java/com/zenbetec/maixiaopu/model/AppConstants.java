/*
 * The app's own ids for outside services.
 */
package com.zenbetec.maixiaopu.model;

public final class AppConstants {

	// 中国移动一键登录
	public static final String YIDONG_APP_ID = "300011987654";
	public static final String YIDONG_APP_KEY = "4C2F8E7A1B6D3905E2A7C4F18B3D6E90";

	// 微信开放平台
	public static final String WX_APP_ID = "wx5c7a2e9d1b3f4a68";
}
