/*
 * The backend's addresses. Every one hangs off SERVER, which comes from the setting
 * "maixiaopu.server" (a system property) and defaults to this machine.
 */
package com.zenbetec.maixiaopu.model;

import com.zenbetec.maixiaopu.BuildConfig;

/**
 * All fields are static and computed once, when the class is first loaded, so setting the
 * "maixiaopu.server" property after that changes none of the URLs.
 */
public final class NetConsts {

	/**
	 * Every path below is appended with plain string concatenation, so a configured value must end
	 * with a slash; without it, "app/login" would run straight onto the last character of the
	 * server value.
	 */
	public static final String SERVER = System.getProperty("maixiaopu.server", "http://127.0.0.1:8090/");

	/**
	 * Non-final and copied from the build's USE_TEST_SERVER flag; assigning it at runtime changes
	 * only this field, not SERVER or any URL here.
	 */
	public static boolean ifDebugServer = BuildConfig.USE_TEST_SERVER;

	/**
	 * The page/ entries ending in .html and the app/ entries share the same base, so both follow
	 * whatever SERVER was set to.
	 */
	public static final String SERVER_PARTNER = SERVER + "page/partner.html";
	public static final String URL_ADD_EMPIRICAL = SERVER + "app/add_empirical";
	public static final String URL_APP_DOWNLOAD = SERVER + "page/download.html";
	public static final String URL_BALANCE_SIGN = SERVER + "app/balance_sign";
	public static final String URL_BALANCE_UNSIGN = SERVER + "app/balance_unsign";
	public static final String URL_CHECK_APP_VERSION = SERVER + "app/check_app_version";
	public static final String URL_CHECK_BALANCE_PWD = SERVER + "app/check_balance_pwd";
	public static final String URL_CHECK_MAIXIANG = SERVER + "app/check_maixiang";
	/**
	 * Holds two %s placeholders: String.format(URL_CHECK_SMS_PWD, x, y) fills them left to right
	 * to give SERVER + "app/check_sms_pwd/x/y". Sending the string unformatted would put the
	 * literal %s in the path.
	 */
	public static final String URL_CHECK_SMS_PWD = SERVER + "app/check_sms_pwd/%s/%s";
	public static final String URL_CHECK_SUSTAIN = SERVER + "app/check_sustain";
	public static final String URL_CLEAR_CART = SERVER + "app/clear_cart";
	public static final String URL_COUPON_SHARE = SERVER + "page/coupon_share.html";
	/**
	 * Each path segment is sent exactly as spelled, so changing the letters here changes which
	 * route is requested.
	 */
	public static final String URL_CRDERTE_RECHARGE_ORDER = SERVER + "app/crderte_recharge_order";
	public static final String URL_CREAT_ORDER_NEW = SERVER + "app/creat_order_new";
	public static final String URL_DIRECT_TO_PAY = SERVER + "app/direct_to_pay";
	/**
	 * Versioned paths such as this one and get_sign_state_v3 are separate strings from their plain
	 * counterparts; choosing one picks a distinct route.
	 */
	public static final String URL_DO_WAIT_PAY_V1 = SERVER + "app/do_wait_pay_v1";
	public static final String URL_EVALUATE = SERVER + "app/evaluate";
	public static final String URL_FEED_BACK = SERVER + "app/feed_back";
	public static final String URL_FIRST_ORDER_COUPON = SERVER + "app/first_order_coupon";
	public static final String URL_FREEPAY_EXPLAIN = SERVER + "page/freepay_explain.html";
	public static final String URL_FREE_PAY_SURRENDER = SERVER + "app/free_pay_surrender";
	public static final String URL_GET_APP_ORDER_BY_ORDERCODE = SERVER + "app/get_app_order_by_ordercode";
	public static final String URL_GET_APP_ORDER_LIST = SERVER + "app/get_app_order_list";
	public static final String URL_GET_BALANCE = SERVER + "app/get_balance";
	public static final String URL_GET_BALANCE_FREEPAY_STATE = SERVER + "app/get_balance_freepay_state";
	public static final String URL_GET_BALANCE_INFO = SERVER + "app/get_balance_info";
	public static final String URL_GET_BALANCE_PWD_STATE = SERVER + "app/get_balance_pwd_state";
	public static final String URL_GET_BANNERS = SERVER + "app/get_banners";
	public static final String URL_GET_BANNER_DETAIL = SERVER + "app/get_banner_detail";
	public static final String URL_GET_COUPON_LIST = SERVER + "app/get_coupon_list";
	public static final String URL_GET_DIRECT_PAY_AMOUNT = SERVER + "app/get_direct_pay_amount";
	public static final String URL_GET_FACE_LOCATION = SERVER + "app/get_face_location";
	public static final String URL_GET_FORTHCOMING_COUPON_NUM = SERVER + "app/get_forthcoming_coupon_num";
	/**
	 * Spelled differently from the coupon-count path just above; the two strings are independent
	 * and each keeps its own letters.
	 */
	public static final String URL_GET_FORTHCOMMING_COUPONS = SERVER + "app/get_forthcomming_coupons";
	public static final String URL_GET_GROWTH_INFO = SERVER + "app/get_growth_info";
	public static final String URL_GET_HOME_ACTIVITIES = SERVER + "app/get_home_activities";
	public static final String URL_GET_HOME_ACTIVITY_DETAIL = SERVER + "app/get_home_activity_detail";
	public static final String URL_GET_LEVEL_UP_VOUCHERS = SERVER + "app/get_level_up_vouchers";
	public static final String URL_GET_MAIXIANG_OPEN_SHOP_AND_TERM = SERVER + "app/get_maixiang_open_shop_and_term";
	public static final String URL_GET_MAIXIANG_PRIVILEGE = SERVER + "app/get_maixiang_privilege";
	public static final String URL_GET_MAIXIANG_SAVE_INFO = SERVER + "app/get_maixiang_save_info";
	public static final String URL_GET_MAIXIANG_TOOTAL_DISCOUNT_AMOUNT = SERVER + "app/get_maixiang_tootal_discount_amount";
	public static final String URL_GET_MEMBER_LEVEL_INFO = SERVER + "app/get_member_level_info";
	public static final String URL_GET_MESSAGES = SERVER + "app/get_messages";
	public static final String URL_GET_MSM = SERVER + "app/get_msm";
	public static final String URL_GET_MY_COUPON_LIST = SERVER + "app/get_my_coupon_list";
	public static final String URL_GET_NEW_MEM_COUPONS = SERVER + "app/get_new_mem_coupons";
	public static final String URL_GET_NOW_DATE = SERVER + "app/get_now_date";
	public static final String URL_GET_NO_READ_MESSAGES = SERVER + "app/get_no_read_messages";
	public static final String URL_GET_PLUS_AND_MIN_SHOPPINGCART = SERVER + "app/get_plus_and_min_shoppingcart";
	public static final String URL_GET_PUSH_SWITCH = SERVER + "app/get_push_switch";
	public static final String URL_GET_RECHARGE_LIST = SERVER + "app/get_recharge_list";
	public static final String URL_GET_RECHARGE_PROMOTION = SERVER + "app/get_recharge_promotion";
	public static final String URL_GET_SHOPPINGCART = SERVER + "app/get_shoppingcart";
	public static final String URL_GET_SHOPPINGCART_COUPONS = SERVER + "app/get_shoppingcart_coupons";
	public static final String URL_GET_SHOPPINGCART_SETTLEMENT = SERVER + "app/get_shoppingcart_settlement";
	public static final String URL_GET_SHOP_BY_CODE = SERVER + "app/get_shop_by_code";
	public static final String URL_GET_SIGN_PARAMS = SERVER + "app/get_sign_params";
	public static final String URL_GET_SIGN_STATE = SERVER + "app/get_sign_state";
	public static final String URL_GET_SIGN_STATE_V3 = SERVER + "app/get_sign_state_v3";
	public static final String URL_GET_USER_INFO = SERVER + "app/get_user_info";
	public static final String URL_GET_WIFI_LOCATION = SERVER + "app/get_wifi_location";
	public static final String URL_LOCATE = SERVER + "app/locate";
	public static final String URL_LOGIN = SERVER + "app/login";
	public static final String URL_MAIXIANG_AGREEMENT = SERVER + "page/maixiang_agreement.html";
	public static final String URL_MAIXIANG_ORDER_AND_PAY = SERVER + "app/maixiang_order_and_pay";
	public static final String URL_NO_RECEIVE_COUPON = SERVER + "app/no_receive_coupon";
	/**
	 * Sits beside URL_LOGIN as a separate route; each login path has its own entry.
	 */
	public static final String URL_ONE_KEY_LOGIN = SERVER + "app/one_key_login";
	public static final String URL_OPEN_MAIXIANG_DISCOUNT_INFO = SERVER + "app/open_maixiang_discount_info";
	public static final String URL_OPEN_MAIXIANG_SHOP_LIST = SERVER + "app/open_maixiang_shop_list";
	public static final String URL_ORDER_AND_PAY_V1 = SERVER + "app/order_and_pay_v1";
	public static final String URL_ORDER_REPAY = SERVER + "app/order_repay";
	public static final String URL_QUERY_MAIXIANG_SETTING_LIST = SERVER + "app/query_maixiang_setting_list";
	public static final String URL_QUERY_ORDER_STATU = SERVER + "app/query_order_statu";
	public static final String URL_RECEIVE_COUPON = SERVER + "app/receive_coupon";
	public static final String URL_RECHARGE_BACK_COUPON = SERVER + "app/recharge_back_coupon";
	public static final String URL_REFRESH_TOKEN = SERVER + "app/refresh_token";
	public static final String URL_SCAN_GOODINFO = SERVER + "app/scan_goodinfo";
	public static final String URL_SCAN_OPEN_DOOR = SERVER + "app/scan_open_door";
	/**
	 * Takes one %s, filled by String.format with a single argument that becomes the last path
	 * segment.
	 */
	public static final String URL_SEND_SMS_PWD = SERVER + "app/send_sms_pwd/%s";
	/**
	 * Like the path above, one %s placeholder is replaced with the single String.format argument.
	 */
	public static final String URL_SET_BALANCE_PWD = SERVER + "app/set_balance_pwd/%s";
	public static final String URL_TO_RECHARGE = SERVER + "app/to_recharge";
	public static final String URL_UNRECEIVE_COUPON_NUM = SERVER + "app/unreceive_coupon_num";
	public static final String URL_UPDATE_SEX = SERVER + "app/update_sex";
	public static final String URL_UPDATE_SHOPPINGCART_SELECT = SERVER + "app/update_shoppingcart_select";
	/**
	 * Every name in this list is a public static final String, so code elsewhere can use it
	 * directly without an instance.
	 */
	public static final String URL_UPDATE_USERNAME = SERVER + "app/update_username";
}
