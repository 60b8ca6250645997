/*
 * Shows the signed-in member's profile page: nickname, avatar, balance, membership level with an
 * animated growth-value bar, a member-discount banner, and a grid of entries that open other
 * screens. onCreateView binds the views, fires the user-info, balance and discount-status
 * requests, and wires every entry to this fragment's onClick. Replies come back through
 * handleSuccess on the inherited apiHandler. A user-info reply triggers the member-level request,
 * whose reply redraws the grade icon and the progress bar. The fields user and gradeList carry
 * state between those callbacks, and onDestroyView drops replies still queued on the handler.
 */
package com.zenbetec.maixiaopu.fragment;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.umeng.socialize.UMShareListener;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.share.ShareHelper;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.CheckMemMaiXiangResult;
import com.zenbetec.maixiaopu.model.bean.Grade;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.DensityUtil;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.ScreenUtil;
import com.zenbetec.maixiaopu.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人Fragment
 */
public class PersonFragment extends MemberCardFragment implements View.OnClickListener {

	/**
	 * Tag under which showIn places the fragment, so the fragment manager can look it up later.
	 */
	public static final String TAG = "PersonFragment";
	private ImageView memberGradeIcon;

	private RelativeLayout memberLayout;
	private TextView orderLabel;
	private CircleImageView memberAvatar;
	private TextView nickNameText;
	private TextView balanceText;
	private TextView rechargeText;
	private TextView currentGrowthText;
	private TextView distanceGrowthText;
	private TextView waitingPaymentText;
	private TextView waitingPaymentCountText;
	private TextView orderCompleteText;
	private TextView orderCompleteCountText;
	private TextView orderAllText;
	private TextView orderAllCountText;
	private ImageView balanceInfoIcon;
	private TextView balanceInfoText;
	private RelativeLayout balanceInfoLayout;
	private ImageView growthValueIcon;
	private TextView growthValue;
	private RelativeLayout growthValueLayout;
	private ImageView faceRecIcon;
	private TextView faceRecText;
	private RelativeLayout faceRecLayout;
	private ImageView myCouponIcon;
	private TextView myCouponText;
	private RelativeLayout myCouponLayout;
	private ImageView settingIcon;
	private RelativeLayout settingLayout;
	private TextView growthProgressText;
	private ImageView bearIcon;
	private LinearLayout cartBackground;
	private RelativeLayout feedbackLayout;
	private ImageView joinIcon;
	private TextView joinText;
	private RelativeLayout joinLayout;
	private ImageView shareIcon;
	private TextView shareText;
	private RelativeLayout shareLayout;
	private TextView customerText;
	private RelativeLayout freePaymentLayout;
	/**
	 * Level definitions from the member-level reply; updateLevelView reads them by position 0 to 4
	 * for level codes "00" to "04".
	 */
	private List<Grade> gradeList;
	/**
	 * Set from the user-info reply and also stored on the application; refreshGrades and
	 * updateLevelView read it, which works because the level request is only sent after this field
	 * is set.
	 */
	private User user;

	private int pendingLevel;
	private LinearLayout maixiangEntryLayout;
	private TextView discountText;
	/**
	 * Discount status from the last status reply; stays 0 until that reply arrives, and only the
	 * values 1, 2 and 3 change the banner text.
	 */
	private int discountFlag = 0;


	public static PersonFragment newInstance() {
		return new PersonFragment();
	}

	/**
	 * Replaces whatever is in fl_container with a new instance; commitAllowingStateLoss lets this
	 * run even after the activity saved its state, at the risk of the change being lost on
	 * restore.
	 */
	public static void showIn(AppCompatActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		PersonFragment fragment = PersonFragment.newInstance();

		fm.beginTransaction()
				.replace(R.id.fl_container, fragment, TAG)
				.commitAllowingStateLoss();
	}

	/**
	 * Sends one custom analytics event each time the fragment is created, separate from the page
	 * tracking in onResume and onPause.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 上报埋点数据
		StatService.trackCustomKVEvent(getActivity(), "SMG_wode", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View v = inflater.inflate(R.layout.fragment_person, container, false);

		initViews(v);
		// Must follow initViews, since initBackground inside initData paints the cart background
		// view found there; replies arrive later, after the views are bound.
		initData();
		initListeners();

		return v;

	}

	/**
	 * 初始化视图组件
	 * 
	 * @param v
	 */
	private void initViews(View v) {
		memberAvatar = (CircleImageView) v.findViewById(R.id.civ_member_img);
		memberGradeIcon = (ImageView) v.findViewById(R.id.iv_member_grade);
		nickNameText = (TextView) v.findViewById(R.id.tv_nick_name);
		balanceText = (TextView) v.findViewById(R.id.tv_balance);
		rechargeText = (TextView) v.findViewById(R.id.tv_recharge);
		currentGrowthText = (TextView) v.findViewById(R.id.tv_current_growth_value);
		distanceGrowthText = (TextView) v.findViewById(R.id.tv_distance_growth_value);

		waitingPaymentText = (TextView) v.findViewById(R.id.tv_person_waiting_payment);
		waitingPaymentCountText = (TextView) v.findViewById(R.id.tv_waiting_payment_num);
		orderCompleteText = (TextView) v.findViewById(R.id.tv_order_complete);
		orderCompleteCountText = (TextView) v.findViewById(R.id.tv_complete_num);
		orderAllText = (TextView) v.findViewById(R.id.tv_order_all);
		orderAllCountText = (TextView) v.findViewById(R.id.tv_order_all_num);
		balanceInfoIcon = (ImageView) v.findViewById(R.id.iv_balance_info);
		balanceInfoText = (TextView) v.findViewById(R.id.tv_balance_info);
		balanceInfoLayout = (RelativeLayout) v.findViewById(R.id.rl_balance_info);
		growthValueIcon = (ImageView) v.findViewById(R.id.iv_growth_value);
		growthValue = (TextView) v.findViewById(R.id.tv_growth_value);
		growthValueLayout = (RelativeLayout) v.findViewById(R.id.rl_growth_value);
		faceRecIcon = (ImageView) v.findViewById(R.id.iv_face_rec);
		faceRecText = (TextView) v.findViewById(R.id.tv_face_rec);
		faceRecLayout = (RelativeLayout) v.findViewById(R.id.rl_face_rec);
		myCouponIcon = (ImageView) v.findViewById(R.id.iv_my_coupon);
		myCouponText = (TextView) v.findViewById(R.id.tv_my_coupon);
		myCouponLayout = (RelativeLayout) v.findViewById(R.id.rl_my_coupon);
		settingIcon = (ImageView) v.findViewById(R.id.iv_setting);
		settingLayout = (RelativeLayout) v.findViewById(R.id.rl_setting);
		growthProgressText = (TextView) v.findViewById(R.id.tv_growth_progress);
		bearIcon = (ImageView) v.findViewById(R.id.iv_bear);
		cartBackground = (LinearLayout) v.findViewById(R.id.rl_cart_bg);
		feedbackLayout = (RelativeLayout) v.findViewById(R.id.rl_feed_back);
		joinIcon = (ImageView) v.findViewById(R.id.iv_join);
		joinText = (TextView) v.findViewById(R.id.tv_join);
		joinLayout = (RelativeLayout) v.findViewById(R.id.rl_join);
		shareIcon = (ImageView) v.findViewById(R.id.iv_share);
		shareText = (TextView) v.findViewById(R.id.tv_share);
		shareLayout = (RelativeLayout) v.findViewById(R.id.rl_share);
		customerText = (TextView) v.findViewById(R.id.tv_customer);
		freePaymentLayout = (RelativeLayout) v.findViewById(R.id.rl_free_payment);
		maixiangEntryLayout = (LinearLayout) v.findViewById(R.id.ll_maixiang_entry);
		discountText = (TextView) v.findViewById(R.id.tv_discount);

	}

	/**
	 * 设置点击监听
	 */
	private void initListeners() {

		// All twelve clickable views share this fragment as listener, and onClick tells them apart
		// by view id.
		balanceInfoLayout.setOnClickListener(this);
		growthValueLayout.setOnClickListener(this);
		faceRecLayout.setOnClickListener(this);
		myCouponLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		joinLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		customerText.setOnClickListener(this);
		freePaymentLayout.setOnClickListener(this);
		maixiangEntryLayout.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initData() {

		// Created only once, so a recreated view keeps the same list, which the level reply clears
		// and refills.
		if (gradeList == null) {
			gradeList = new ArrayList<>();
		}
		requestData();
		initBackground();

	}

	@Override
	public void onResume() {
		super.onResume();

		// 埋点
		StatService.trackBeginPage(getActivity(), "SMG_wode");
		mainActivity.setToolbarVisible(false);
	}

	/**
	 * 获取数据
	 */
	private void requestData() {
		// The two requests run independently and their replies can arrive in either order; each
		// reply updates different views.
		ApiClient.getUserInfo(apiHandler, requestQueue);
		ApiClient.getBalance(apiHandler, requestQueue);

		Shop shop = AppApplication.getInstance().getShop();
		// With no shop selected, an empty code is sent instead of calling getShopCode on null.
		String shopCode = shop == null ? "" : shop.getShopCode();
		ApiClient.checkIsOpenMaixiang(apiHandler, requestQueue, shopCode);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 埋点
		StatService.trackEndPage(getActivity(), "SMG_wode");
	}

	/**
	 * 初始化购物车背景
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void initBackground() {

		// Five color stops, mirrored around the middle, make a symmetric diagonal shine across the
		// cart background.
		int[] color = {
				Color.parseColor("#ffea00"),
				Color.parseColor("#fff378"),
				Color.parseColor("#efda00"),
				Color.parseColor("#fff378"),
				Color.parseColor("#ffea00")};
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, color);
		// setBackground only exists from API 16, so older devices go through the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			cartBackground.setBackgroundDrawable(drawable);
		} else {
			cartBackground.setBackground(drawable);
		}

	}

	/**
	 * 更新成长值进度
	 *
     */
	private void updateGrowthProgress(final float value,
									  final float max) {

		// The bar's current width in pixels is used as the animation start, so the bar grows from
		// where it is.
		final float textLeft = growthProgressText.getMeasuredWidth();

		try {

			// Track length is the screen width minus four 12dp margins; on a 1080px-wide screen at
			// density 3 that is 1080 - 4×36 = 936px.
			final float progressTotal = ScreenUtil.getScreenWidth(this.getActivity())- DensityUtil.dp2px(getActivity(),
					12.0F) * 2-DensityUtil.dp2px(getActivity(),
					12.0F) * 2;
			// Pixel width the bar should end at; for example, 300 of 1000 growth on the 936px
			// track gives 280.8px.
			final float endLeft = value / max * progressTotal;

			// 只有进度超过文字当前宽度时才播放动画
			if(value > textLeft/progressTotal*max){
				// Width of the bear icon plus a 7dp gap, so the bear is drawn just left of the
				// bar's right edge.
				final int ivWidth = bearIcon.getMeasuredWidth()+ DensityUtil.dp2px(getActivity(),7.0F);
				// FloatEvaluator interpolates the bar width in pixels from its current width to
				// endLeft.
				ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), textLeft, endLeft);

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						float val = (float) animation.getAnimatedValue();
						if (growthProgressText != null) {
							// Changes the width in the bar's FrameLayout params, so each frame
							// triggers a new layout pass at the animated width.
							FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) growthProgressText.getLayoutParams();
							flp.width = (int) val;
							growthProgressText.setLayoutParams(flp);
							// Moves the bear together with the bar end; for val = 280.8 and an
							// icon width plus gap of 60px, the bear's x becomes 220.8.
							bearIcon.setX(val-ivWidth);
						}

					}
				});

				valueAnimator.setDuration(1000L);
				valueAnimator.start();
			}



		} catch (Exception e) {
			// Any failure while computing sizes or starting the animation is only printed, and the
			// bar keeps its old width.
			e.printStackTrace();
		}


	}

	/**
	 * Sends each successful reply to its own branch by response type; replies of other types fall
	 * through to default and are ignored.
	 */
	@Override
	public void handleSuccess(ApiResponse response) {

		JSONObject data;
		switch (response.getType()) {

		// 获取用户信息
		case ApiClient.TAG_GET_USER_INFO:
			data = response.getDataObject();
			if (data != null) {
				// The level request is only sent from here, so refreshGrades always runs after the
				// user field has been filled.
				ApiClient
						.getMemberLevelInfo(apiHandler, requestQueue);
				// The parsed user is stored both here and on the application so that other screens
				// can read it.
				user = GsonUtil.fromJson2(User.class, data.toString());
				AppApplication.getInstance().setUser(user);
				refreshUserInfo();
			}
			break;

		// 获取用户等级
		case ApiClient.TAG_GET_MEMBER_LEVEL_INFO:
			JSONArray array = response.getDataArray();

			if (array != null) {
				// Cleared before refilling so a repeated reply does not append a second copy of
				// the levels.
				gradeList.clear();
				for (int i = 0; i < array.length(); i++) {
					Grade grade;
					// An entry that fails to parse is skipped, which moves every later grade one
					// position earlier in the list.
					try {
						grade = Grade.generateData(array.getJSONObject(i));
						LogUtil.d(grade.toString());
						gradeList.add(grade);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				refreshGrades();
			}

			break;

		// 获取用户余额
		case ApiClient.TAG_GET_BALANCE:
			data = response.getDataObject();

			if (data != null) {
				try {
					// getString throws if "balance" is missing, in which case the catch leaves the
					// balance text unchanged.
					String amount = data.getString("balance");
					balanceText.setText(String.format("%1$s元", FormatUtils.formatNumber(amount)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		// 查询麦享开通状态
		case 188:
			// Reacts only when the code is 200 and the data string is present; otherwise the
			// banner keeps its layout text.
			if(response.getCode()==200 && response.getDataString()!=null){
				CheckMemMaiXiangResult result = (CheckMemMaiXiangResult) GsonUtil.fromJson2(CheckMemMaiXiangResult.class,response.getDataString());
				// Flag 1 shows the total amount saved, 2 shows the discount on offer, 3 shows a
				// generic invitation, and any other value leaves the text unchanged.
				discountFlag = result.getFlag();
				if(discountFlag==1){
					discountText.setText(String.format("已累计节省%1$s元", FormatUtils.formatNumber(String.valueOf(result.getTotalDiscountAmount()))));
				}else if(discountFlag==2){
					// The stored discount is scaled by ten for display as a rate, so 0.85 becomes
					// 8.5 before formatting.
					discountText.setText(String.format("开通麦享会员，购物%1$s折", FormatUtils.formatNumber(String.valueOf(result.getDiscount()*10.0))));
				}else if(discountFlag==3){
					discountText.setText("开通麦享，享受更多优惠");
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * 刷新用户等级信息
	 */
	private void refreshGrades() {
		// Levels other than "00" to "04" match no case in updateLevelView, so the icon and bar
		// stay as they are.
		String userLevel = user.getLevel();
		if (userLevel != null) {
			updateLevelView(userLevel);
		}

	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// When no user is set, nothing is redrawn, so the nickname and avatar keep their layout
		// defaults.
		if (user != null) {
			// 设置昵称
			if(!TextUtils.isEmpty(user.getNickName())){
				nickNameText.setText(user.getNickName());
			}else{
				nickNameText.setText("小麦铺粉丝");
			}

			// 设置成长值
			currentGrowthText.setText(String.format("成长值：%1$s",String.valueOf(user.getMemberEmpirical())));
			// 加载头像
			com.bumptech.glide.Glide.with(mainActivity)
					.load(user.getHeadimgurl())
					.placeholder(R.mipmap.ic_member_img)
					.error(R.mipmap.ic_member_img)
					.into(memberAvatar);
		}
	}

	/**
	 * 根据会员等级刷新等级图标和成长值进度
	 *
	 * @param userLevel
	 */
	private void updateLevelView(String userLevel) {
		// Picks the grade icon by level code, then computes the bar's value and maximum and starts
		// the animation.
		switch (userLevel) {

		// 普通会员
		case "00":
			Grade grade1 = gradeList.get(0);
			grade1.getLevelName();
			memberGradeIcon.setImageResource(R.mipmap.ic_normal_member);
			// For the base level the bar spans 0 to the level's end value, so the raw growth value
			// is used directly.
			float normalCurrent = user.getMemberEmpirical();
			float normalMax = user.getLevelEndValue();
			distanceGrowthText.setText(String.format("累积成长值%1$s会员升级",String.valueOf((int)normalMax)));
			updateGrowthProgress(normalCurrent, normalMax);
			break;

		// 铜牌会员
		case "01":
			Grade grade2 = gradeList.get(1);
			grade2.getLevelName();
			memberGradeIcon.setImageResource(R.mipmap.ic_tongpai);
			// Higher levels measure progress within the current level: with start 1000, end 3000
			// and growth 1500, the bar shows 500 of 2000.
			float progress = user.getMemberEmpirical()
					- user.getLevelStartValue();
			float distance = user.getLevelEndValue()
					- user.getLevelStartValue();
			// The target shown is the absolute end value, not the remaining distance, even though
			// the bar uses values relative to the level start.
			distanceGrowthText.setText(String.format("累积成长值%1$s会员升级",String.valueOf(user.getLevelEndValue())));
			updateGrowthProgress(progress, distance);
			break;

		// 银牌会员
		case "02":
			Grade grade3 = gradeList.get(2);
			grade3.getLevelName();
			memberGradeIcon.setImageResource(R.mipmap.ic_yinpai);
			float progress1 = user.getMemberEmpirical()
					- user.getLevelStartValue();
			float distance1 = user.getLevelEndValue()
					- user.getLevelStartValue();
			distanceGrowthText.setText(String.format("累积成长值%1$s会员升级",String.valueOf(user.getLevelEndValue())));
			updateGrowthProgress(progress1, distance1);
			break;

		// 金牌会员
		case "03":
			Grade grade4 = gradeList.get(3);
			grade4.getLevelName();
			memberGradeIcon.setImageResource(R.mipmap.ic_jinpai);
			float progress2 = user.getMemberEmpirical()
					- user.getLevelStartValue();
			float distance2 = user.getLevelEndValue()
					- user.getLevelStartValue();
			distanceGrowthText.setText(String.format("累积成长值%1$s会员升级",String.valueOf(user.getLevelEndValue())));
			updateGrowthProgress(progress2, distance2);
			break;

		// 钻石会员
		case "04":
			Grade grade5 = gradeList.get(4);
			grade5.getLevelName();
			memberGradeIcon.setImageResource(R.mipmap.ic_zhuanshi);
			float progress3 = user.getMemberEmpirical()
					- user.getLevelStartValue();
			float distance3 = user.getLevelEndValue()
					- user.getLevelStartValue();
			distanceGrowthText.setText(String.format("累积成长值%1$s会员升级",String.valueOf(user.getLevelEndValue())));
			updateGrowthProgress(progress3, distance3);
			break;

		default:
			break;
		}

	}

	/**
	 * A failed or timed-out request changes nothing on screen; the views keep their previous or
	 * default values.
	 */
	@Override
	public void handleFailure(ApiResponse response) {

	}

	@Override
	public void handleTimeout(ApiResponse response) {

	}

	@Override
	public void onDestroyView() {
		// Removing every queued callback and message stops late replies from reaching
		// handleSuccess after the views are gone.
		if(apiHandler!=null){
			apiHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {

		// Most entries open another screen through its static show method on the host activity;
		// some also log an analytics event first.
		switch (v.getId()) {

		case R.id.tv_customer:
			callCustomerService();
			break;

		case R.id.tv_recharge:
			/*
				充值界面埋点
			 */
			StatService.trackCustomKVEvent(getActivity(), "SMG_btwodechongzhi", null);
			// The event is logged before the recharge screen opens, so it counts the tap even if
			// that screen fails to show.
			RechargeFragment.show(mainActivity);
			break;

		case R.id.ll_maixiang_entry:
			MaiXiangDetailFragment.show(mainActivity);
			break;

		case R.id.rl_free_payment:
			FreePaymentFragment.show(mainActivity);
			break;

		case R.id.rl_balance_info:
			BalanceInfoFragment.show(mainActivity);
			break;

		case R.id.rl_growth_value:
			GrowthInfoFragment.show(mainActivity);
			break;

		case R.id.rl_face_rec:
			/*
			人脸识别进入界面
			 */
			com.umeng.analytics.MobclickAgent.onEvent(mainActivity,"SMG_BUTTONG_renlian");
			com.umeng.analytics.MobclickAgent.onEvent(mainActivity,"SMG_renlianshibie");
			FaceFragment.show(mainActivity);
			break;

		case R.id.rl_my_coupon:
			/*
			我的优惠卷进入界面
			 */

			ReceiveCouponFragment2.show(mainActivity);
			com.umeng.analytics.MobclickAgent.onEvent(mainActivity,"SMG_wodeyouhuiquan");
			break;

		case R.id.rl_feed_back:
			// 意见反馈
			FeedbackFragment.show(mainActivity);
			break;

		case R.id.rl_setting:
			// 设置
			SettingFragment.show(mainActivity);
			break;

		case R.id.rl_join:
			// 打开合伙人界面
			WebFragment.show(mainActivity, "成为合伙人", NetConsts.SERVER_PARTNER,
					5);
			// The trailing 5 is passed on to the web screen as its last argument, together with
			// the title and the partner page address.
			break;

		case R.id.rl_share:
			// 分享
			shareApp();
			break;

		default:
			break;
		}

	}

	/**
	 * 拨打客服电话
	 */
	private void callCustomerService(){
		// Builds a confirm dialog from normal_dialog; tv_pos and tv_nav are expected to be its
		// confirm and cancel buttons.
		final Dialog dialog = LoadingDialog.createThreeButtonDialog(getActivity(),
				R.layout.normal_dialog, "客服电话400-0123-456", "拨打", "取消");
		TextView callButton = (TextView) dialog.findViewById(R.id.tv_pos);
		TextView cancelButton = (TextView) dialog.findViewById(R.id.tv_nav);

		callButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View v) {
				dialog.cancel();
				// ACTION_CALL dials directly without stopping in the dialer, and the dialog is
				// closed first so it does not remain over the call.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);

			}
		});

		cancelButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * 分享应用下载链接
	 */
	private void shareApp() {

		// Shares the app's download link with a title, description and image taken from resources;
		// the share callbacks take no action.
		ShareHelper.shareImageWithSize(mainActivity ,
				getResources().getString(R.string.text_share_app_title),
				getResources().getString(R.string.text_share_app_des),
				R.mipmap.ic_weixin_app_share,
				NetConsts.URL_APP_DOWNLOAD,
				new UMShareListener() {
					@Override
					public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {

					}

					@Override
					public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {

					}

					@Override
					public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable throwable) {

					}

					@Override
					public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {

					}
				});
	}

}
