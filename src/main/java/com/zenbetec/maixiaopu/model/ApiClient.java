/*
 * Builds and sends the app's server calls, one static method per endpoint. Each method packs its
 * arguments into a fresh string map; getWifiLocation alone uses a JSON object. It then creates a
 * new ApiResponse, stamps it with one of the integer tags below and hands the caller's ApiListener
 * and Volley RequestQueue to it, together with a NetConsts URL and a Volley HTTP method. The class
 * holds only constants, so no call carries state into another and the methods can be called in any
 * order. Optional arguments are dropped from the map with TextUtils.isEmpty, which is true for
 * both null and "". Every other argument is put into the map as given.
 */
package com.zenbetec.maixiaopu.model;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zenbetec.maixiaopu.api.ApiListener;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获得真实数据的model
 *
 */
public class ApiClient {

	/**
	 * Request tags are consecutive ints from 101 to 192, and every method stamps its ApiResponse
	 * with one of them before sending. Most methods do this through setType; uploadFace passes the
	 * tag to the constructor instead. Two methods share TAG_OPEN_MAIXIANG_ORDER_AND_PAY:
	 * getOpenMaiXiang and openMaiXiangOrderAndPay. Nothing else tells those two requests apart,
	 * since they also share URL, keys and method. A new tag should take the next unused number,
	 * 193, so that tags stay distinct.
	 */
	public static final int TAG_SEND_MSM = 101;
	public static final int TAG_LOGIN = 102;
	public static final int TAG_LOCATE = 103;
	public static final int TAG_GET_SHOPS = 104;
	public static final int TAG_GET_BANNER = 105;
	public static final int TAG_GET_ORDER_LIST = 106;
	public static final int TAG_GET_MEMBER_GOODS = 107;
	public static final int TAG_GET_RECOMMEND_GOODS = 108;
	public static final int TAG_GET_MY_COUPON = 109;
	public static final int TAG_GET_FRESH_GOODS = 110;
	public static final int TAG_GET_BALANCE = 111;
	public static final int TAG_GET_MEMBER_LEVEL_INFO = 112;
	public static final int TAG_GET_USER_INFO = 113;
	public static final int TAG_GET_COUPON_LIST = 114;
	public static final int TAG_CHECK_APP_VERSION = 115;
	public static final int TAG_FEED_BACK = 116;
	public static final int TAG_GET_BALANCE_INFO = 117;
	public static final int TAG_GET_GROWTH_INFO = 118;
	public static final int TAG_SETTLEMENT = 119;
	public static final int TAG_RECEIVE_COUPON = 120;
	public static final int TAG_CREATE_ORDER = 121;
	public static final int TAG_GET_UPLOAD_IMAGE_TOKEN = 122;
	public static final int TAG_UPDATE_USERNAME = 123;
	public static final int TAG_GET_RECHARGE_LIST = 124;
	public static final int TAG_TO_RECHARGE = 125;
	public static final int TAG_SCAN_GOOD_INFO = 126;
	public static final int TAG_UPDATE_SEX = 127;
	public static final int TAG_GET_ORDER_BY_ORDERCODE = 128;
	public static final int TAG_GET_VOUCHER_BY_ORDERCODE = 129;
	public static final int TAG_NOW_DATE = 130;
	public static final int TAG_REP_PAY = 131;
	public static final int TAG_EVALUATE = 132;
	public static final int TAG_NO_RECEIVE_COUPON = 133;
	public static final int TAG_EVALUATE2 = 134;
	public static final int TAG_SCAN_OPEN_DOOR = 135;
	public static final int TAG_GET_HOME_ACTIVITIES = 136;
	public static final int TAG_GET_MESSAGES = 137;
	public static final int TAG_GET_NO_READ_MESSAGES = 138;
	public static final int TAG_GET_HOME_ACTIVITY_DETAIL = 139;
	public static final int TAG_REFRESH_TOKEN = 140;
	public static final int TAG_GET_SHOP_BY_CODE = 141;
	public static final int TAG_GET_BANNERS = 142;
	public static final int TAG_ADD_EMPIRICAL = 143;
	public static final int TAG_GET_BANNER_DETAIL = 144;
	public static final int TAG_FIRST_ORDER_COUPON = 145;
	public static final int TAG_GET_NO_RECEIVE_COUPON_NUM = 146;
	public static final int TAG_GET_FACE_LOCATION = 147;
	public static final int TAG_GET_WIFI_LOCATION = 148;
	public static final int TAG_GET_RECHARGE_PROMOTION = 149;
	public static final int TAG_GET_SHOPPINGCART = 150;
	public static final int TAG_PLUS_AND_MIN_GOOD = 151;
	public static final int TAG_UPDATE_SHOPPINGCART_SELECT = 152;
	public static final int TAG_GET_SHOPPINGCART_SETTLEMENT = 153;
	/**
	 * From here on, each tag names its call in a trailing comment: the cart coupon list, the
	 * third-step cart order, the push switch, and so on.
	 */
	public static final int TAG_GET_SHOPPINGCART_COUPON = 154; // 获得购物车的优惠券列表
	public static final int TAG_CREATE_ORDER_NEW = 155; // 提交创建购物车第三步订单
	public static final int TAG_GET_PUSH_SWITHC = 156; // 获得推送开关
	public static final int TAG_QUERY_ORDER_STATU = 157; // 查询订单状态
	public static final int TAG_GET_FORTHCOMING_COUPONS = 158; // 获得即将过期的优惠券
	public static final int TAG_GET_NEW_MEMBER_COUPON = 159; // 获得新注册红包
	public static final int TAG_GET_FORTHCOMING_COUPON_NUM = 160;// 获得即将过期的券的数量
	public static final int TAG_ONE_KEY_LOGIN = 161; //一键登录
	public static final int TAG_CLEAR_CART = 162; // 清除购物车
	public static final int TAG_GET_SIGN_PARAMS = 163; //获得签约参数
	public static final int TAG_GET_SIGN_STATE = 164; // 获得签约状态
	public static final int TAG_FREE_PAY_SURRENDER = 165;
	public static final int TAG_ORDER_AND_PAY_V1 = 166; // 一键支付
	public static final int TAG_DO_WAIT_PAY_V1 = 167; // 普通收银台支付
	public static final int TAG_DO_WAIT_PAY_FREE_PAY_V1 = 168;// 免密支付
	public static final int TAG_CREATE_RECHARGE_ORDER = 169;// 充值支付
	public static final int TAG_GET_DIRECT_PAY_AMOUNT = 170; // 获得直接支付的金额
	public static final int TAG_DIRECT_TO_PAY = 171; //发起直接支付
	public static final int TAG_GET_LEVEL_UP_COUPON = 172; //获得升级优惠券
	public static final int TAG_GET_SIGN_STATE_V3 =173;	//获得v3版本的签约信息
	public static final int TAG_SEND_SMS_PWD = 174; // 发送短信密码
	public static final int TAG_CHECK_SMS_PWD = 175; // 校验短信密码
	public static final int TAG_SET_BALANCE_PWD = 176; // 设置余额密码
	public static final int TAG_CHECK_BALANCE_PWD = 177; // 校验余额密码
	public static final int TAG_BALANCE_SIGN = 178; //余额支付签约
	public static final int TAG_BALANCE_UNSIGN = 179; // 余额支付解约
	public static final int TAG_GET_BALANCE_PWD_STATE = 180; // 获得余额是否设置了密码
	public static final int TAG_GET_BALANCE_FREEPAY_STATE = 181; // 获得余额免密支付状态
	public static final int TAG_CHECK_SUSTAIN = 182; // 判断是否还有续航次数
	public static final int TAG_RECHARGE_BACK_COUPON = 183; // 充值送优惠券
	public static final int TAG_OPEN_MAIXIANG_SHOP_LIST = 184; // 获取可开通MaiXiang的门店列表
	public static final int TAG_OPEN_MAIXIANG_DISCOUNT_INFO = 185; // 开启MaiXiang顶部优惠文本信息获取
	public static final int TAG_OPEN_MAIXIANG_SETTING_LIST = 186; // 开启MaiXiang时优惠券设置选择列表
	public static final int TAG_OPEN_MAIXIANG_ORDER_AND_PAY = 187; //开启MaiXiang统一下单并支付
	public static final int TAG_CHECK_OPEN_MAIXIANG = 188; // 判断是否开通MaiXiang
	public static final int TAG_GET_MAIXIANG_PRIVILEGE = 189; // 获取MaiXiang特权
	public static final int TAG_GET_MAIXIANG_OPEN_SHOP_AND_TERM = 190; // 获取MaiXiang开通门店和条款
	public static final int TAG_GET_MAIXIANG_TOOTAL_DISCOUNT_AMOUNT = 191; // 获得MaiXiang累计节省金额
	public static final int TAG_GET_MAIXIANG_SAVE_INFO = 192; // 获得MaiXiang节省信息



	/**
	 * Posts the mobile number to URL_GET_MSM as the single form field "mobile". Like logIn, it
	 * passes the flag pair true,false; most methods pass true,true.
	 */
	public static void sendMsm(ApiListener listener,
								RequestQueue queue, String mobile) {
		Map<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_SEND_MSM);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MSM, params,
				true, false, Request.Method.POST);
	}

	/**
	 * Posts the login form with four fields that are always sent: mobile, vc, shopCode and
	 * regfrom. The recommender id is added only when non-empty, so a null or "" recommId leaves
	 * the key out entirely rather than sending an empty value.
	 */
	public static void logIn(ApiListener listener,
							 RequestQueue queue, String shopCode, String mobile,
							 String vc, String regfrom, String recommId) {
		Map<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		params.put("vc", vc);
		params.put("shopCode", shopCode);
		params.put("regfrom",regfrom);
		// TextUtils.isEmpty covers both null and zero length. A caller passing "" and a caller
		// passing null therefore build the same request.
		if(!TextUtils.isEmpty(recommId)){
			params.put("recommId", recommId);
		}
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_LOGIN);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_LOGIN, params, true,
				false, Request.Method.POST);
	}

	/**
	 * Sends coordinates by GET, each turned to text with String.valueOf(double). For example,
	 * 121.47 becomes "121.47" and 31.0 becomes "31.0", since Java always prints a fractional part
	 * for doubles. The flag pair here is false,true, the reverse of sendMsm's.
	 */
	public static void locate(ApiListener listener,
							  RequestQueue queue, double longitude, double latitude) {
		Map<String, String> params = new HashMap<>();
		params.put("longitude", String.valueOf(longitude));
		// The latitude goes under the key "latitudes", spelled as it stands; changing the key
		// changes what the server receives.
		params.put("latitudes", String.valueOf(latitude));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_LOCATE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_LOCATE, params,
				false, true, Request.Method.GET);
	}

	/**
	 * Posts a page request for orders filtered by status. All three ints become decimal strings,
	 * so orderStatus 0, pageNum 1 and pageSize 10 send "0", "1" and "10".
	 */
	public static void getOrderList(ApiListener listener,
									RequestQueue queue, int orderStatus, int pageNum,
									int pageSize) {
		Map<String, String> params = new HashMap<>();
		params.put("orderStatus", String.valueOf(orderStatus));
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(pageSize));
		ApiResponse mRequest = new ApiResponse();

		mRequest.setType(TAG_GET_ORDER_LIST);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_APP_ORDER_LIST,
				params, true, true, Request.Method.POST);

	}

	/**
	 * Posts only the page number, as "pageNum", and leaves the page size to the server. The flag
	 * pair is true,true, as in most methods.
	 */
	public static void getMyCouponList(ApiListener listener, RequestQueue queue, int pageNum) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", String.valueOf(pageNum));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_MY_COUPON);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MY_COUPON_LIST,
				params, true, true, Request.Method.POST);
	}

	/**
	 * Posts an empty form to URL_GET_BALANCE. The map is still created and passed, so
	 * sendFormRequest always receives a non-null map even when there is nothing to send.
	 */
	public static void getBalance(ApiListener listener,
								  RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_BALANCE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_BALANCE, params,
				true, true, Request.Method.POST);
	}

	public static void getMemberLevelInfo(ApiListener listener,
										  RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_MEMBER_LEVEL_INFO);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MEMBER_LEVEL_INFO,
				params, true, true, Request.Method.POST);
	}

	/**
	 * Requests user info by GET with no fields. It is one of several parameterless readers in this
	 * class, alongside getNoReadMessage, getPushSwitch and getLevelUpCoupon.
	 */
	public static void getUserInfo(ApiListener listener,
								   RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_USER_INFO);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_USER_INFO, params,
				true, true, Request.Method.GET);
	}

	/**
	 * Pages through coupons using the keys "pageIndex" and "pageSize". Paging keys differ by
	 * endpoint: getOrderList uses pageNum, getBalanceInfo uses curPage and getMessages uses
	 * currentPage. A new caller must copy the exact key for its URL.
	 */
	public static void getCouponList(ApiListener listener,
									 RequestQueue queue, int pageIndex, int pageSize) {
		Map<String, String> params = new HashMap<>();
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));

		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_COUPON_LIST);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_COUPON_LIST,
				params, true, true, Request.Method.GET);
	}

	/**
	 * Asks for the latest version of the given app type by GET. Like sendMsm, it uses the
	 * true,false flag pair.
	 */
	public static void checkAppVersion(ApiListener listener,
									   RequestQueue queue, String appType) {
		Map<String, String> params = new HashMap<>();
		params.put("appType", appType);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_CHECK_APP_VERSION);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_CHECK_APP_VERSION,
				params, true, false, Request.Method.GET);
	}

	/**
	 * Posts feedback text, which is always sent. The shop code is attached only when non-empty, so
	 * feedback can be sent without a selected shop.
	 */
	public static void feedBack(ApiListener listener,
								RequestQueue queue, String message, String shopCode) {
		Map<String, String> params = new HashMap<>();
		params.put("message", message);
		if (!TextUtils.isEmpty(shopCode)) {
			params.put("shopCode", shopCode);
		}
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_FEED_BACK);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_FEED_BACK, params,
				true, true, Request.Method.POST);
	}

	/**
	 * Fetches one page of balance records by GET, keyed "curPage" and "pageSize". getGrowthInfo
	 * below builds the identical map but goes to a different URL under a different tag.
	 */
	public static void getBalanceInfo(ApiListener listener,
									  RequestQueue queue, int curPage, int pageSize) {
		Map<String, String> params = new HashMap<>();
		params.put("curPage", String.valueOf(curPage));
		params.put("pageSize", String.valueOf(pageSize));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_BALANCE_INFO);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_BALANCE_INFO,
				params, true, true, Request.Method.GET);
	}

	public static void getGrowthInfo(ApiListener listener,
									 RequestQueue queue, int curPage, int pageSize) {
		Map<String, String> params = new HashMap<>();
		params.put("curPage", String.valueOf(curPage));
		params.put("pageSize", String.valueOf(pageSize));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_GROWTH_INFO);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_GROWTH_INFO,
				params, true, true, Request.Method.GET);
	}

	/**
	 * Claims a coupon by id. The request uses GET even though it names an action; the method is
	 * fixed here rather than chosen by the caller.
	 */
	public static void receiveCoupon(ApiListener listener,
									 RequestQueue queue, String voucherId) {
		Map<String, String> params = new HashMap<>();
		params.put("voucherId", voucherId);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_RECEIVE_COUPON);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_RECEIVE_COUPON,
				params, true, true, Request.Method.GET);
	}

	public static void getRechargeList(ApiListener listener,
									   RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_RECHARGE_LIST);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_RECHARGE_LIST,
				params, true, true, Request.Method.GET);
	}

	/**
	 * Posts a recharge form with nine fields, all put unconditionally, so null strings go into the
	 * map as null values. rechargeAmount is a double, so 100 is sent as "100.0".
	 * getRechargePromotion takes an int and would send "100" for the same amount.
	 */
	public static void getToRecharge(ApiListener listener,
									 RequestQueue queue, double rechargeAmount, int payType,
									 String shopCode, String contentTitle, String invoiceContent,
									 String storeCode, String contactPhone, String contact, String platform) {
		Map<String, String> params = new HashMap<>();
		params.put("rechargeAmount", String.valueOf(rechargeAmount));
		params.put("payType", String.valueOf(payType));
		params.put("shopCode", shopCode);
		params.put("contentTitle", contentTitle);
		params.put("invoiceContent", invoiceContent);
		params.put("storeCode", storeCode);
		params.put("contactPhone", contactPhone);
		params.put("contact", contact);
		params.put("platform",platform);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_TO_RECHARGE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_TO_RECHARGE, params,
				true, true, Request.Method.POST);
	}

	/**
	 * Posts the new member name under the key "memName", passing the caller's string through
	 * untouched.
	 */
	public static void getUpdateUserName(ApiListener listener,
										 RequestQueue queue, String memName) {
		Map<String, String> params = new HashMap<>();
		params.put("memName", memName);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_UPDATE_USERNAME);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_UPDATE_USERNAME,
				params, true, true, Request.Method.POST);
	}

	/**
	 * Posts the sex value as a string exactly as the caller gives it. No conversion or check
	 * happens here.
	 */
	public static void getUpdateUserSex(ApiListener listener,
										RequestQueue queue, String sex) {
		Map<String, String> params = new HashMap<>();
		params.put("sex", sex);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_UPDATE_SEX);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_UPDATE_SEX, params,
				true, true, Request.Method.POST);
	}

	/**
	 * Looks up a scanned product by GET, sending both the shop code and the product code. Both
	 * fields are always present, even when null.
	 */
	public static void scanGoodInfo(ApiListener listener,
									RequestQueue queue, String shopCode, String goodCode) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("goodCode", goodCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_SCAN_GOOD_INFO);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_SCAN_GOODINFO,
				params, true, true, Request.Method.GET);
	}

	/**
	 * Fetches a single order by its code via GET. The URL constant is too long for one line, so
	 * the call spans three.
	 */
	public static void getOrderByOrderCode(ApiListener listener,
										   RequestQueue queue, String orderCode) {
		Map<String, String> params = new HashMap<>();
		params.put("orderCode", orderCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_ORDER_BY_ORDERCODE);
		mRequest.sendFormRequest(listener, queue,
				NetConsts.URL_GET_APP_ORDER_BY_ORDERCODE, params, true, true,
				Request.Method.GET);
	}

	/**
	 * GETs the server's current date with an empty map and the usual true,true flags.
	 */
	public static void getNowDate(ApiListener listener,
								  RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_NOW_DATE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_NOW_DATE, params,
				true, true, Request.Method.GET);
	}

	/**
	 * Posts a repayment for an existing order, with shop code, order code and the pay string all
	 * sent. The tag is TAG_REP_PAY, not TAG_DO_WAIT_PAY_V1; that tag belongs to doWaitPayV1, which
	 * takes an int payType and a platForm.
	 */
	public static void doWaitToPay(ApiListener listener,
								   RequestQueue queue, String shopCode, String orderCode, String pay) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("orderCode", orderCode);
		params.put("pay", pay);

		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_REP_PAY);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_ORDER_REPAY, params,
				true, true, Request.Method.POST);
	}

	/**
	 * Posts free-text comments to URL_EVALUATE under TAG_EVALUATE. TAG_EVALUATE2 is not set by any
	 * method shown here.
	 */
	public static void doEvaluate(ApiListener listener,
								  RequestQueue queue, String comments) {
		Map<String, String> params = new HashMap<>();
		params.put("comments", comments);

		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_EVALUATE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_EVALUATE, params,
				true, true, Request.Method.POST);
	}

	/**
	 * GETs unclaimed coupons, sending the int count as a string under "number". For example, 3
	 * becomes "3".
	 */
	public static void getNoReceiveCoupon(ApiListener listener,
										  RequestQueue queue, int number) {
		Map<String, String> params = new HashMap<>();
		params.put("number", String.valueOf(number));

		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_NO_RECEIVE_COUPON);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_NO_RECEIVE_COUPON,
				params, true, true, Request.Method.GET);
	}

	/**
	 * Sends the shop code by GET to URL_SCAN_OPEN_DOOR, with the shop code always in the map.
	 */
	public static void scanOpenDoor(ApiListener listener,
									RequestQueue queue, String shopCode) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_SCAN_OPEN_DOOR);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_SCAN_OPEN_DOOR,
				params, true, true, Request.Method.GET);
	}

	/**
	 * Posts a request for home activities. shopCode is omitted when empty, but level and platform
	 * are always sent. This method uses the true,false flag pair, like the other home and banner
	 * calls getHomeActivityDetail and getBanners.
	 */
	public static void getHomeActivities(ApiListener listener,
										 RequestQueue queue, String shopCode, String level, String platform) {
		Map<String, String> params = new HashMap<>();
		if (!TextUtils.isEmpty(shopCode)) {
			params.put("shopCode", shopCode);
		}
		params.put("level", level);
		params.put("platform", platform);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_HOME_ACTIVITIES);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_HOME_ACTIVITIES,
				params, true, false, Request.Method.POST);
	}

	/**
	 * Pages through messages with the keys "currentPage" and "pageSize". Both ints are
	 * stringified, so page 2 of 20 sends "2" and "20".
	 */
	public static void getMessages(ApiListener listener,
								   RequestQueue queue, int currentPage, int pageSize) {
		Map<String, String> params = new HashMap<>();
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_MESSAGES);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MESSAGES, params,
				true, true, Request.Method.GET);
	}

	public static void getNoReadMessage(ApiListener listener,
										RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_NO_READ_MESSAGES);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_NO_READ_MESSAGES,
				params, true, true, Request.Method.GET);
	}

	/**
	 * Posts an activity id, stringified from int, with the true,false flag pair. getBannerDetail
	 * sends an id the same way but by GET with true,true.
	 */
	public static void getHomeActivityDetail(ApiListener listener,
											 RequestQueue queue, int id) {
		Map<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_HOME_ACTIVITY_DETAIL);
		mRequest.sendFormRequest(listener, queue,
				NetConsts.URL_GET_HOME_ACTIVITY_DETAIL, params, true, false,
				Request.Method.POST);
	}

	/**
	 * Posts an empty form to URL_REFRESH_TOKEN. Nothing identifying is added to the map here.
	 */
	public static void refreshToken(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_REFRESH_TOKEN);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_REFRESH_TOKEN,
				params, true, true, Request.Method.POST);
	}

	/**
	 * GETs a shop by code, all on one line; the shop code is always sent, even when null.
	 */
	public static void getShopByCode(ApiListener listener, RequestQueue queue, String shopCode){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_SHOP_BY_CODE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_SHOP_BY_CODE, params, true, true, Request.Method.GET);
	}

	/**
	 * GETs banners with no parameters. The local variable is named request rather than mRequest,
	 * with no effect on behaviour.
	 */
	public static void getBanners(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse request = new ApiResponse();
		request.setType(TAG_GET_BANNERS);
		request.sendFormRequest(listener, queue, NetConsts.URL_GET_BANNERS, params, true, false, Request.Method.GET);
	}

	/**
	 * Posts a type and an id. The type is stringified from int, while the id is passed through as
	 * a string. The method name is spelled addEmpircal, so callers must use that exact spelling.
	 */
	public static void addEmpircal(ApiListener listener, RequestQueue queue, int type, String id){
		Map<String, String> params = new HashMap<>();
		params.put("type", String.valueOf(type));
		params.put("id", id);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_ADD_EMPIRICAL);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_ADD_EMPIRICAL,
				params, true, true, Request.Method.POST);
	}

	public static void getBannerDetail(ApiListener listener, RequestQueue queue, int id){
		Map<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_BANNER_DETAIL);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_BANNER_DETAIL,
				params, true, true, Request.Method.GET);
	}

	/**
	 * GETs the coupon tied to an order code under TAG_FIRST_ORDER_COUPON.
	 */
	public static void getFirstOrderCoupon(ApiListener listener, RequestQueue queue, String orderCode){
		Map<String, String> params = new HashMap<>();
		params.put("orderCode", orderCode);
		ApiResponse request = new ApiResponse();
		request.setType(TAG_FIRST_ORDER_COUPON);
		request.sendFormRequest(listener, queue, NetConsts.URL_FIRST_ORDER_COUPON,
				params, true, true, Request.Method.GET);
	}

	/**
	 * GETs the count of unclaimed coupons with an empty map. The URL constant used is
	 * URL_UNRECEIVE_COUPON_NUM.
	 */
	public static void getNoReceiveCouponNum(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse request = new ApiResponse();
		request.setType(TAG_GET_NO_RECEIVE_COUPON_NUM);
		request.sendFormRequest(listener, queue, NetConsts.URL_UNRECEIVE_COUPON_NUM,
				params, true, true, Request.Method.GET);
	}

	/**
	 * GETs a face-related location with no parameters and the true,true flags.
	 */
	public static void getFaceLocation(ApiListener listener,
									   RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_FACE_LOCATION);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_FACE_LOCATION,
				params, true, true, Request.Method.GET);
	}

	/**
	 * The only JSON-bodied request in this class. The list of MAC strings goes under "macs" in an
	 * object map, and the resulting body is logged before it is sent. sendJsonRequest takes no
	 * flag pair, unlike sendFormRequest.
	 */
	public static void getWifiLocation(ApiListener listener, RequestQueue queue, List<String> macs){
		Map<String, Object> params = new HashMap<>();
		params.put("macs", macs);
		// The org.json JSONObject(Map) constructor wraps a List value as a JSONArray. Two
		// addresses therefore serialize as {"macs":["a","b"]} rather than as a single string.
		JSONObject jsonObject = new JSONObject(params);
		LogUtil.log(jsonObject.toString());
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_WIFI_LOCATION);
		mRequest.sendJsonRequest(listener, queue, NetConsts.URL_GET_WIFI_LOCATION,
				jsonObject, Request.Method.POST);
	}

	public static void getRechargePromotion(ApiListener listener,
											RequestQueue queue, int rechargeAmount) {
		Map<String, String> params = new HashMap<>();
		params.put("rechargeAmount", String.valueOf(rechargeAmount));
		// The JSONObject built here serves only the log line. The request itself sends the string
		// map as form data to URL_GET_RECHARGE_PROMOTION.
		JSONObject jsonObject = new JSONObject(params);
		LogUtil.log(jsonObject.toString());
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_RECHARGE_PROMOTION);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_RECHARGE_PROMOTION,
				params, true, true, Request.Method.GET);
	}

	/**
	 * GETs the cart for a shop code, which is always put into the map.
	 */
	public static void getShoppingCart(ApiListener listener, RequestQueue queue, String shopCode){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_SHOPPINGCART);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_SHOPPINGCART, params, true, true, Request.Method.GET);
	}

	/**
	 * Posts a quantity change for one cart line, identified by shop code and gbk. num is
	 * stringified, so a change of 1 is sent as "1".
	 */
	public static void getPlusAndMinShoppingCart(ApiListener listener, RequestQueue queue, String shopCode, String gbk, int num){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("gbk", gbk);
		params.put("num", String.valueOf(num));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_PLUS_AND_MIN_GOOD);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_PLUS_AND_MIN_SHOPPINGCART, params, true, true, Request.Method.POST);
	}

	/**
	 * Posts a selection change. shopCode is always sent, while gbk and isAll are each added only
	 * when non-empty. Passing both null therefore sends shopCode alone.
	 */
	public static void getUpdateShoppingCartSelect(ApiListener listener, RequestQueue queue, String shopCode, String gbk, String isAll){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		if(!TextUtils.isEmpty(gbk)){
			params.put("gbk", gbk);
		}
		if(!TextUtils.isEmpty(isAll)){
			// String.valueOf on a String that has already passed the isEmpty check returns that
			// same string, so the value sent equals isAll.
			params.put("isAll",  String.valueOf(isAll));
		}
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_UPDATE_SHOPPINGCART_SELECT);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_UPDATE_SHOPPINGCART_SELECT, params, true, true, Request.Method.POST);
	}

	/**
	 * GETs the coupons applicable to the cart of the given shop.
	 */
	public static void getShoppingCartCoupon(ApiListener listener, RequestQueue queue, String shopCode){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_SHOPPINGCART_COUPON);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_SHOPPINGCART_COUPONS, params, true, true, Request.Method.GET);
	}

	/**
	 * Posts a settlement request for a shop's cart. The voucher id and isAuto are optional and
	 * omitted when empty, so an empty voucherMemberId sends no key at all rather than a blank one.
	 */
	public static void getCartSettlement(ApiListener listener, RequestQueue queue, String shopCode, String voucherMemberId, String isAuto){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		if(!TextUtils.isEmpty(voucherMemberId)){
			params.put("voucherMemberId", voucherMemberId);
		}
		if(!TextUtils.isEmpty(isAuto)){
			params.put("isAuto", isAuto);
		}
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_SHOPPINGCART_SETTLEMENT);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_SHOPPINGCART_SETTLEMENT, params, true, true, Request.Method.POST);
	}

	/**
	 * Posts the cart order under TAG_CREATE_ORDER_NEW. The voucher is optional, but pay is always
	 * sent. TAG_CREATE_ORDER is not set by any method shown here.
	 */
	public static void getCreateOrder(ApiListener listener, RequestQueue queue, String shopCode, String voucherMemberId, String pay){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		if(!TextUtils.isEmpty(voucherMemberId)){
			params.put("voucherMemberId", voucherMemberId);
		}
		params.put("pay", pay);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_CREATE_ORDER_NEW);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_CREAT_ORDER_NEW, params, true, true, Request.Method.POST);
	}

	/**
	 * GETs the push switch under the tag spelled TAG_GET_PUSH_SWITHC, which must be referenced
	 * with that spelling.
	 */
	public static void getPushSwitch(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_PUSH_SWITHC);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_PUSH_SWITCH, params, true, true, Request.Method.GET);
	}

	/**
	 * Posts an order code to query its status. This is a POST, unlike getOrderByOrderCode, which
	 * sends the same key by GET.
	 */
	public static void queryOrderStatu(ApiListener listener, RequestQueue queue, String orderCode){
		Map<String, String> params = new HashMap<>();
		params.put("orderCode", orderCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_QUERY_ORDER_STATU);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_QUERY_ORDER_STATU, params, true, true, Request.Method.POST);
	}

	/**
	 * GETs coupons about to expire, paged with "pageIndex" and "pageSize" like getCouponList.
	 */
	public static void getForthCommingCoupons(ApiListener listener, RequestQueue queue, int pageIndex, int pageSize){
		Map<String, String> params = new HashMap<>();
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_FORTHCOMING_COUPONS);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_FORTHCOMMING_COUPONS, params, true, true, Request.Method.GET);
	}

	/**
	 * GETs new-member coupons with no parameters.
	 */
	public static void getNewMemCoupons(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_NEW_MEMBER_COUPON);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_NEW_MEM_COUPONS, params, true, true, Request.Method.GET);
	}

	public static void getForthComingCouponNum(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_FORTHCOMING_COUPON_NUM);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_FORTHCOMING_COUPON_NUM, params, true, true, Request.Method.GET);
	}

	/**
	 * GETs URL_CLEAR_CART with the shop code. The HTTP method is GET here, as fixed in the call.
	 */
	public static void clearCart(ApiListener listener, RequestQueue queue, String shopCode){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_CLEAR_CART);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_CLEAR_CART, params, true, true, Request.Method.GET);
	}

	/**
	 * Logs in with an authentication token by GET. shopCode is optional; authenToken and version
	 * are always sent. Like locate, it passes false,true, the reverse of logIn's true,false.
	 */
	public static void oneKeyLogin(ApiListener listener, RequestQueue queue, String authenToken, String shopCode,
								   String version) {
		Map<String, String> params = new HashMap<>();
		params.put("authenToken", authenToken);
		if (!TextUtils.isEmpty(shopCode)) {
			params.put("shopCode", shopCode);
		}
		params.put("version", version);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_ONE_KEY_LOGIN);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_ONE_KEY_LOGIN, params, false,
				true, Request.Method.GET);
	}

	/**
	 * GETs signing parameters. shopCode is optional, and payType and platForm are stringified
	 * ints. freePaySurrender below builds the identical map for a different URL and tag.
	 */
	public static void getSignParams(ApiListener listener, RequestQueue queue, int payType,
									 int platForm, String shopCode){
		Map<String, String> params = new HashMap<>();
		if(!TextUtils.isEmpty(shopCode)){
			params.put("shopCode", shopCode);
		}
		params.put("payType", String.valueOf(payType));
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_SIGN_PARAMS);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_SIGN_PARAMS, params, true, true, Request.Method.GET);
	}

	public static void freePaySurrender(ApiListener listener, RequestQueue queue, int payType,
									 int platForm, String shopCode){
		Map<String, String> params = new HashMap<>();
		if(!TextUtils.isEmpty(shopCode)){
			params.put("shopCode", shopCode);
		}
		params.put("payType", String.valueOf(payType));
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_FREE_PAY_SURRENDER);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_FREE_PAY_SURRENDER, params, true, true, Request.Method.GET);
	}

	/**
	 * GETs the signing state with an optional shop code and a platform. getSignStateV3 sends the
	 * same fields to the v3 URL.
	 */
	public static void getSignState(ApiListener listener, RequestQueue queue, int platForm, String shopCode){
		Map<String, String> params = new HashMap<>();
		if(!TextUtils.isEmpty(shopCode)){
			params.put("shopCode", shopCode);
		}
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_SIGN_STATE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_SIGN_STATE, params, true, true, Request.Method.GET);
	}

	/**
	 * Posts a combined order-and-pay request. The voucher goes under "vMemberId", not the
	 * "voucherMemberId" key used by getCartSettlement and getCreateOrder, and it is omitted when
	 * empty along with an empty shopCode.
	 */
	public static void orderAndPayV1(ApiListener listener, RequestQueue queue,
									 String vMemberId, int platForm, String shopCode, int payType){
		Map<String, String> params = new HashMap<>();
		if(!TextUtils.isEmpty(shopCode)){
			params.put("shopCode", shopCode);
		}
		params.put("platForm", String.valueOf(platForm));
		params.put("payType", String.valueOf(payType));
		if(!TextUtils.isEmpty(vMemberId)){
			params.put("vMemberId", vMemberId);
		}
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_ORDER_AND_PAY_V1);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_ORDER_AND_PAY_V1, params, true, true, Request.Method.POST);
	}

	/**
	 * Posts payment for an existing order, sending orderCode with int payType and platForm as
	 * strings.
	 */
	public static void doWaitPayV1(ApiListener listener, RequestQueue queue,
									 String orderCode, int payType, int platForm){
		Map<String, String> params = new HashMap<>();
		params.put("orderCode", orderCode);
		params.put("payType", String.valueOf(payType));
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_DO_WAIT_PAY_V1);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_DO_WAIT_PAY_V1, params, true, true, Request.Method.POST);
	}

	/**
	 * Posts a recharge order. The invoice is optional and omitted when empty. The amount is a
	 * double, so 50 is sent as "50.0". The platform key is lowercase "platform", unlike the
	 * "platForm" used by the signing and pay calls.
	 */
	public static void createRechargeOrder(ApiListener listener, RequestQueue queue,
										   double rechargeAmount, String invoice, int payType, int platform){
		Map<String, String> params = new HashMap<>();
		if (!TextUtils.isEmpty(invoice)) {
			params.put("invoice", invoice);
		}
		params.put("rechargeAmount", String.valueOf(rechargeAmount));
		params.put("payType", String.valueOf(payType));
		params.put("platform", String.valueOf(platform));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_CREATE_RECHARGE_ORDER);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_CRDERTE_RECHARGE_ORDER, params, true, true, Request.Method.POST);
	}

	/**
	 * GETs the direct-pay amount for a gbk and shop code. toDriectPay sends the same two fields to
	 * its own URL under TAG_DIRECT_TO_PAY.
	 */
	public static void getDriectPayAmount(ApiListener listener, RequestQueue queue, String gbk, String shopCode){
		Map<String, String> params = new HashMap<>();
		params.put("gbk", gbk);
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_DIRECT_PAY_AMOUNT);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_DIRECT_PAY_AMOUNT, params, true, true, Request.Method.GET);
	}

	public static void toDriectPay(ApiListener listener, RequestQueue queue, String gbk, String shopCode){
		Map<String, String> params = new HashMap<>();
		params.put("gbk", gbk);
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_DIRECT_TO_PAY);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_DIRECT_TO_PAY, params, true, true, Request.Method.GET);
	}

	/**
	 * GETs level-up coupons from URL_GET_LEVEL_UP_VOUCHERS with no parameters.
	 */
	public static void getLevelUpCoupon(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_LEVEL_UP_COUPON);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_LEVEL_UP_VOUCHERS, params, true, true, Request.Method.GET);
	}

	public static void getSignStateV3(ApiListener listener, RequestQueue queue, int platForm, String shopCode){
		Map<String, String> params = new HashMap<>();
		if(!TextUtils.isEmpty(shopCode)){
			params.put("shopCode", shopCode);
		}
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_SIGN_STATE_V3);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_SIGN_STATE_V3, params, true, true, Request.Method.GET);
	}

	/**
	 * Carries its only argument in the URL rather than the map. String.format substitutes the
	 * stringified type into URL_SEND_SMS_PWD, so type 2 is inserted as "2". The map stays empty.
	 */
	public static void getSendSmsPwd(ApiListener listener, RequestQueue queue, int type){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		String url = String.format(NetConsts.URL_SEND_SMS_PWD, String.valueOf(type));
		mRequest.setType(TAG_SEND_SMS_PWD);
		mRequest.sendFormRequest(listener, queue, url, params, true, true, Request.Method.GET);
	}

	public static void checkSendSmsPwd(ApiListener listener, RequestQueue queue, int type, String code){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		// Both the type and the code are formatted into the URL, and the POST body is empty.
		// String.format throws if the template asks for more arguments than these two.
		String url = String.format(NetConsts.URL_CHECK_SMS_PWD, String.valueOf(type), code);
		mRequest.setType(TAG_CHECK_SMS_PWD);
		mRequest.sendFormRequest(listener, queue, url, params, true, true, Request.Method.POST);
	}

	/**
	 * The type goes into the URL via String.format, while the password travels in the POST form
	 * under "password".
	 */
	public static void setBalancePwd(ApiListener listener, RequestQueue queue, int type, String password){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		params.put("password", password);
		String url = String.format(NetConsts.URL_SET_BALANCE_PWD, String.valueOf(type));
		mRequest.setType(TAG_SET_BALANCE_PWD);
		mRequest.sendFormRequest(listener, queue, url, params, true, true, Request.Method.POST);
	}

	/**
	 * Posts the password in the form under "password" to a fixed URL, with no URL formatting here.
	 */
	public static void checkBalancePwd(ApiListener listener, RequestQueue queue, String password){
		Map<String, String> params = new HashMap<>();
		params.put("password", password);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_CHECK_BALANCE_PWD);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_CHECK_BALANCE_PWD, params, true, true, Request.Method.POST);
	}

	/**
	 * Posts empty forms to sign up; balanceUnSign below does the same for the unsign URL.
	 */
	public static void balanceSign(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_BALANCE_SIGN);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_BALANCE_SIGN, params, true, true, Request.Method.POST);
	}

	public static void balanceUnSign(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_BALANCE_UNSIGN);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_BALANCE_UNSIGN, params, true, true, Request.Method.POST);
	}

	/**
	 * Asks whether a balance password is set, using POST with an empty map. The free-pay state
	 * check below uses GET instead.
	 */
	public static void getBalancePwdState(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_BALANCE_PWD_STATE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_BALANCE_PWD_STATE, params, true, true, Request.Method.POST);
	}

	public static void getBalanceFreepayPwdState(ApiListener listener, RequestQueue queue){
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_BALANCE_FREEPAY_STATE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_BALANCE_FREEPAY_STATE, params, true, true, Request.Method.GET);
	}

	/**
	 * GETs whether uses remain for a shop. Both shop code and platform are always sent, under the
	 * lowercase key "platform".
	 */
	public static void checkSustain(ApiListener listener, RequestQueue queue, String shopCode, int platform){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("platform", String.valueOf(platform));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_CHECK_SUSTAIN);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_CHECK_SUSTAIN, params, true, true, Request.Method.GET);
	}

	/**
	 * Same fields and optional invoice as createRechargeOrder, plus an always-present shopCode. It
	 * goes to URL_RECHARGE_BACK_COUPON under TAG_RECHARGE_BACK_COUPON.
	 */
	public static void createRechargeBackCouponOrder(ApiListener listener, RequestQueue queue, String shopCode,
													 double rechargeAmount, String invoice, int payType, int platform){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		if (!TextUtils.isEmpty(invoice)) {
			params.put("invoice", invoice);
		}
		params.put("rechargeAmount", String.valueOf(rechargeAmount));
		params.put("payType", String.valueOf(payType));
		params.put("platform", String.valueOf(platform));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_RECHARGE_BACK_COUPON);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_RECHARGE_BACK_COUPON, params, true, true, Request.Method.POST);
	}

	/**
	 * GETs the list of stores, omitting shopCode when empty and always sending platForm. The other
	 * MaiXiang shop calls put shopCode unconditionally.
	 */
	public static void getOpenMaiXiangStores(ApiListener listener,
											 RequestQueue queue, String shopCode, int platForm) {
		Map<String, String> params = new HashMap<>();
		if (!TextUtils.isEmpty(shopCode)) {
			params.put("shopCode", shopCode);
		}
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_OPEN_MAIXIANG_SHOP_LIST);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_OPEN_MAIXIANG_SHOP_LIST, params, true,
				true, Request.Method.GET);
	}


	/**
	 * GETs the top discount text for a shop and platform, with both fields always present.
	 */
	public static void getOpenMaiXiangDiscountInfo(ApiListener listener,
												   RequestQueue queue, String shopCode, int platForm) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_OPEN_MAIXIANG_DISCOUNT_INFO);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_OPEN_MAIXIANG_DISCOUNT_INFO, params, true,
				true, Request.Method.GET);
	}

	/**
	 * GETs the coupon setting choices under TAG_OPEN_MAIXIANG_SETTING_LIST, with shopCode and
	 * platForm always sent.
	 */
	public static void getMaiXiangSettingList(ApiListener listener,
											  RequestQueue queue, String shopCode, int platForm) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_OPEN_MAIXIANG_SETTING_LIST);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_QUERY_MAIXIANG_SETTING_LIST, params, true,
				true, Request.Method.GET);
	}

	/**
	 * Posts the order-and-pay request. It builds exactly the same map, URL, tag and method as
	 * openMaiXiangOrderAndPay, so either can be called with the same effect.
	 */
	public static void getOpenMaiXiang(ApiListener listener,
									   RequestQueue queue, String shopCode, int payType, int platForm) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("payType", String.valueOf(payType));
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_OPEN_MAIXIANG_ORDER_AND_PAY);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_MAIXIANG_ORDER_AND_PAY, params, true,
				true, Request.Method.POST);
	}

	/**
	 * GETs whether MaiXiang is open for a shop code, which is always sent.
	 */
	public static void checkIsOpenMaixiang(ApiListener listener,
										   RequestQueue queue, String shopCode) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_CHECK_OPEN_MAIXIANG);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_CHECK_MAIXIANG, params, true,
				true, Request.Method.GET);
	}

	/**
	 * GETs the privilege info with no parameters.
	 */
	public static void getMaiXiangPrivilege(ApiListener listener,
											RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_MAIXIANG_PRIVILEGE);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MAIXIANG_PRIVILEGE, params, true,
				true, Request.Method.GET);
	}

	/**
	 * GETs the open shops and terms for a shop code under TAG_GET_MAIXIANG_OPEN_SHOP_AND_TERM.
	 */
	public static void getMaiXiangShopAndTerm(ApiListener listener,
											  RequestQueue queue, String shopCode) {
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_MAIXIANG_OPEN_SHOP_AND_TERM);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MAIXIANG_OPEN_SHOP_AND_TERM, params, true,
				true, Request.Method.GET);
	}

	/**
	 * GETs the total saved amount. Both the tag and the URL constant are spelled TOOTAL and must
	 * be referenced that way.
	 */
	public static void getMaiXiangSaveAmount(ApiListener listener,
											  RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_MAIXIANG_TOOTAL_DISCOUNT_AMOUNT);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MAIXIANG_TOOTAL_DISCOUNT_AMOUNT, params, true,
				true, Request.Method.GET);
	}

	/**
	 * GETs the save info with no parameters under TAG_GET_MAIXIANG_SAVE_INFO.
	 */
	public static void getMaiXiangSaveInfo(ApiListener listener,
											 RequestQueue queue) {
		Map<String, String> params = new HashMap<>();
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_GET_MAIXIANG_SAVE_INFO);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_GET_MAIXIANG_SAVE_INFO, params, true,
				true, Request.Method.GET);
	}

	/**
	 * Posts shopCode, payType and platForm to URL_MAIXIANG_ORDER_AND_PAY under
	 * TAG_OPEN_MAIXIANG_ORDER_AND_PAY, matching getOpenMaiXiang field for field.
	 */
	public static void openMaiXiangOrderAndPay(ApiListener listener, RequestQueue queue, String shopCode,
											   int payType, int platForm){
		Map<String, String> params = new HashMap<>();
		params.put("shopCode", shopCode);
		params.put("payType", String.valueOf(payType));
		params.put("platForm", String.valueOf(platForm));
		ApiResponse mRequest = new ApiResponse();
		mRequest.setType(TAG_OPEN_MAIXIANG_ORDER_AND_PAY);
		mRequest.sendFormRequest(listener, queue, NetConsts.URL_MAIXIANG_ORDER_AND_PAY, params, true,
				true, Request.Method.POST);
	}

	/**
	 * Posts the image string under "image". Unlike every other method, it sets the tag through the
	 * ApiResponse constructor and chains the send without a local variable.
	 */
	public static void uploadFace(ApiListener listener, RequestQueue queue, String image){
		Map<String, String> params = new HashMap<>();
		params.put("image", image);
		// The URL is plain concatenation of NetConsts.SERVER and "app/upload_face", so any
		// separator between them must come from SERVER's value. The tag sent is
		// TAG_GET_UPLOAD_IMAGE_TOKEN.
		new ApiResponse(TAG_GET_UPLOAD_IMAGE_TOKEN).sendFormRequest(listener, queue, NetConsts.SERVER + "app/upload_face",
				params, true, true, Request.Method.POST);
	}

}
