/*
 * Static helpers used by several screens. They launch the login screen for a result, show or hide
 * views while printing rather than throwing any exception, and route a scanned code string to a
 * marketing screen. They also build coupon scope text, show a coupon dialog of at most three
 * entries on MainActivity, and map member level codes to names. No state is kept between calls;
 * showCouponDialog relies on adjustCouponListHeight to size its list before the adapter is
 * attached.
 */
package com.zenbetec.maixiaopu.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.LoginActivity;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.adapter.NoReveiveCouponAdapter;
import com.zenbetec.maixiaopu.fragment.FaceFragment;
import com.zenbetec.maixiaopu.fragment.ReceiveCouponFragment;
import com.zenbetec.maixiaopu.fragment.ReceiveCouponFragment2;
import com.zenbetec.maixiaopu.fragment.RechargeFragment;
import com.zenbetec.maixiaopu.model.bean.CouPon;

import java.util.ArrayList;
import java.util.List;

/**
 * loading工具类
 */
public class LoadingUtil {
	/** 没有领取的优惠券 */
	public static final int TYPE_NO_RECEIVE = 1;
	/** 新用户可领的优惠券 */
	public static final int TYPE_NEW_MEMBER = 2;
	/** 首次订单可领的优惠券 */
	public static final int TYPE_FIRST_ORDER = 3;
	/** 等级提升可领的优惠券 */
	public static final int TYPE_LEVEL_UP = 4;

	/**
	 * Starts LoginActivity from the fragment, so the result returns to that fragment's
	 * onActivityResult with requestCode. The caller's bundle extras are copied first and isLocal
	 * is written after them, so a bundle value under that key is always overwritten with false.
	 */
	public static void startLoginForResult(Fragment fragment, Bundle bundle, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.putExtra("isLocal", false);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Works like the fragment variant, but the result is delivered to the activity's
	 * onActivityResult.
	 */
	public static void startLoginForResult(Activity activity, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, LoginActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.putExtra("isLocal", false);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startLogin(Activity activity, Bundle bundle, int requestCode) { startLoginForResult(activity, bundle, requestCode); }

	/**
	 * Shows exactly one of the two views: true makes v1 VISIBLE and v2 GONE, false does the
	 * reverse. A null view is skipped, and any exception is printed instead of propagating.
	 */
	public static void setVisibilityPair(View v1, View v2, boolean first) {
		try {
			if(v1 != null) {
				v1.setVisibility(first ? View.VISIBLE : View.GONE);
			}
			if(v2 != null) {
				v2.setVisibility(!first ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only v1 is changed; v2 is ignored whatever the flag is.
	 */
	public static void setFirstVisibility(View v1, View v2, boolean first) {
		if(v1 != null) {
			int visible = first ? View.VISIBLE : View.GONE;
			try {
				v1.setVisibility(visible);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null view is skipped; false means GONE, so the view also gives up its layout space.
	 */
	public static void setVisibility(View view, boolean show) {
		if(view != null) {
			int visible = show ? View.VISIBLE : View.GONE;
			try {
				view.setVisibility(visible);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Behaves the same as setVisibilityPair: one view VISIBLE, the other GONE, nulls skipped,
	 * exceptions printed.
	 */
	public static void setVisibilityPairSafe(View v1, View v2, boolean first) {
		try {
			if(v1 != null) {
				v1.setVisibility(first ? View.VISIBLE : View.GONE);
			}
			if(v2 != null) {
				v2.setVisibility(!first ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 以下均同setVisibilityPair: true显示第一个(加载/错误页), 隐藏第二个 */
	public static void setLoading(View v1, View v2, boolean first) { setVisibilityPair(v1, v2, first); }

	public static void toggleLoading(View v1, View v2, boolean first) { setVisibilityPair(v1, v2, first); }

	public static void showProgress(View v1, View v2, boolean first) { setVisibilityPair(v1, v2, first); }

	public static void setProgressVisible(View v1, View v2, boolean first) { setVisibilityPair(v1, v2, first); }

	public static void setLoadingVisible(View v1, View v2, boolean first) { setVisibilityPair(v1, v2, first); }

	public static void showLoading(View v1, View v2, boolean first) { setVisibilityPair(v1, v2, first); }

	public static void setNetErrorVisible(View v1, View v2, boolean first) { setVisibilityPair(v1, v2, first); }

	/** 同setVisibility */
	public static void setProgressVisible(View view, boolean show) { setVisibility(view, show); }

	/**
	 * The markers are checked in a fixed order, so a code containing more than one opens only the
	 * first match, and a code matching none does nothing. qrCode must not be null. The last branch
	 * casts to MainActivity, so it throws ClassCastException from any other activity.
	 */
	public static void openMarketingPage(String qrCode, AppCompatActivity activity) {
		if (qrCode.contains("SMG_chongzhi")) {
			RechargeFragment.show(activity);
		} else if (qrCode.contains("SMG_lingquanzhongxin")) {
			ReceiveCouponFragment.show(activity);
		} else if (qrCode.contains("SMG_renlianshibie")) {
			FaceFragment.show(activity);
		} else if (qrCode.contains("SMG_saomagou")) {
			((MainActivity) activity).clickScanButton();
		}
	}

	/**
	 * Builds up to two lines: the shop prefix with shop names joined by 、, then the goods prefix
	 * with goods names. The generic-coupon text appears only when both lists are null. For
	 * example, shops [A, B] and goods [C] give the shop prefix plus A、B, a newline, then the goods
	 * prefix plus C. An empty but non-null list adds no prefix, so empty shops with null goods
	 * return an empty string.
	 */
	public static String buildCouponScopeText(List<String> shopNames, List<String> goodsNames) {
		StringBuffer scopeText = new StringBuffer();
		if (shopNames != null) {
			for (int i = 0; i < shopNames.size(); i++) {
				if (i == 0) {
					scopeText.append("此优惠券只适用指定门店：");
				}
				scopeText.append(shopNames.get(i));
				if (i < shopNames.size() - 1) {
					scopeText.append("、");
				}
			}
			// The newline depends only on goodsNames being non-null, so empty shops with some
			// goods give text that starts with a newline.
			if (goodsNames != null) {
				scopeText.append("\n");
			}
		}
		if (goodsNames != null) {
			for (int i = 0; i < goodsNames.size(); i++) {
				if (i == 0) {
					scopeText.append("此优惠券只适用指定商品：");
				}
				scopeText.append(goodsNames.get(i));
				if (i < goodsNames.size() - 1) {
					scopeText.append("、");
				}
			}
		}
		if (goodsNames == null && shopNames == null) {
			scopeText.append("此优惠券为通用券");
		}
		return scopeText.toString();
	}

	public static String formatShopAndGoodNames(List<String> shopNames, List<String> goodsNames) { return buildCouponScopeText(shopNames, goodsNames); }


	/**
	 * Does nothing for a null or empty list. The level-up layout is used only for TYPE_LEVEL_UP;
	 * every other type gets the receive layout.
	 */
	public static void showCouponDialog(final MainActivity activity, List<CouPon> datas, final int type) {
		if (datas != null && datas.size() > 0) {
			List<CouPon> couPons = new ArrayList<>();

			// Copies only the first three entries; for example, five coupons keep indices 0, 1 and
			// 2, while shorter lists are copied whole.
			if (datas.size() > 3) {
				for (int i = 0; i < datas.size(); i++) {
					CouPon cp = datas.get(i);
					if (i < 3) {
						couPons.add(cp);
					}
				}
			} else {
				couPons.addAll(datas);
			}

			final Dialog dialog;
			if (type == LoadingUtil.TYPE_LEVEL_UP) {
				dialog = LoadingDialog.createDialog(activity, R.layout.dialog_level_up_coupon);
			} else {
				dialog = LoadingDialog.createDialog(activity, R.layout.dialog_recive_coupon);
			}

			// Views are looked up only after show(), and all setup stays inside this check, so a
			// dialog that is already showing is left untouched.
			if (!dialog.isShowing()) {
				dialog.show();
				RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.rv_dialog_coupon);
				TextView tvReceive = (TextView) dialog.findViewById(R.id.tv_receive_coupon);
				ImageView ivBg = (ImageView) dialog.findViewById(R.id.iv_coupon_bg_top);

				ImageView ib = (ImageView) dialog.findViewById(R.id.ib_dialog_cancel);

				// Any type other than TYPE_NO_RECEIVE and TYPE_NEW_MEMBER, including
				// TYPE_FIRST_ORDER and TYPE_LEVEL_UP, gets the first-order image and text.
				if (type == TYPE_NO_RECEIVE) {
					ivBg.setImageResource(R.mipmap.ic_dialog_no_receive_coupon);
					FormatUtils.setHighlightText("点击去领券中心查看", 3, 7, tvReceive);
				} else if (type == TYPE_NEW_MEMBER) {
					ivBg.setImageResource(R.mipmap.ic_dialog_new_member_coupon);
					FormatUtils.setHighlightText("点击去我的优惠券查看", 3, 8, tvReceive);
				} else {
					ivBg.setImageResource(R.mipmap.ic_dialog_first_order_coupon);
					FormatUtils.setHighlightText("点击去我的优惠券查看", 3, 8, tvReceive);
				}

				// The height is fixed before the layout manager and adapter are set, so the list
				// is one to three rows tall.
				adjustCouponListHeight(activity, rv, couPons);
				rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
				rv.setAdapter(new NoReveiveCouponAdapter(activity, couPons));
				tvReceive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is cancelled before navigating. TYPE_NO_RECEIVE opens
						// ReceiveCouponFragment; every other type opens ReceiveCouponFragment2.
						dialog.cancel();
						if (type == LoadingUtil.TYPE_NO_RECEIVE) {
							ReceiveCouponFragment.show(activity);
						} else {
							ReceiveCouponFragment2.show(activity);
						}
					}
				});
				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		}
	}

	public static void showCoupons(MainActivity activity, List<CouPon> datas, int type) { showCouponDialog(activity, datas, type); }

	/**
	 * Sets the list height to 66dp per item, capped at three items. Two coupons give 132dp
	 * converted to pixels; three or more give 198dp. The cast requires the list's parent to be a
	 * LinearLayout.
	 */
	private static void adjustCouponListHeight(MainActivity activity, RecyclerView rvDialogCoupon, List<CouPon> datas) {
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) rvDialogCoupon.getLayoutParams();
		int itemHeight = DensityUtil.dp2px(activity, 66.0F);
		if (datas.size() < 3) {
			llp.height = itemHeight * datas.size();
		} else {
			llp.height = itemHeight * 3;
		}
		rvDialogCoupon.setLayoutParams(llp);
	}

	/**
	 * Maps the codes 00 through 04 to display names. Null, empty or any other code returns an
	 * empty string, so callers must handle a blank name.
	 */
	public static String getMemberLevelName(String level) {
		String memberLevelName = "";
		if (!TextUtils.isEmpty(level)) {
			switch (level) {
				case "00":
					memberLevelName = "注册会员";
					break;
				case "01":
					memberLevelName = "青铜会员";
					break;
				case "02":
					memberLevelName = "白银会员";
					break;
				case "03":
					memberLevelName = "黄金会员";
					break;
				case "04":
					memberLevelName = "钻石会员";
					break;
			}
		}
		return memberLevelName;
	}

	public static String getLevelName(String level) { return getMemberLevelName(level); }
}
