/*
 * Shows the member's MaiXiang page and switches between an opened view and a not-opened view based
 * on a server status check. It also fills in privileges, user details, open shops and savings.
 * onCreateView binds the views, sends the status and privilege requests, then wires the listeners
 * and the three-column privilege grid; each reply comes back through handleSuccess, keyed by
 * response type. A flag of 1 leads to showMemberOpened, which requests user info and the open
 * shops and terms, and those replies fill the name, avatar and up to three shop lines. Tapping the
 * savings tip opens a dialog and requests savings info, which showSaveInfo writes into that dialog
 * while it is still showing.
 */
package com.zenbetec.maixiaopu.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.PrivilegeAdapter;
import com.zenbetec.maixiaopu.adapter.SaveMoneyInfoAdapter;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.CheckMemMaiXiangResult;
import com.zenbetec.maixiaopu.model.bean.MaiXiangOpenInfo;
import com.zenbetec.maixiaopu.model.bean.MaiXiangSaveInfo;
import com.zenbetec.maixiaopu.model.bean.Privilege;
import com.zenbetec.maixiaopu.model.bean.SaveMoneyInfoItem;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.view.CircleImageView;
import com.zenbetec.maixiaopu.view.MyRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的卖享信息
 */
public class MaiXiangDetailFragment extends ApiFragment implements OnClickListener {

	/**
	 * Used both as the back-stack entry name and as the fragment tag in show.
	 */
	public static final String TAG = "MaiXiangDetailFragment";

	/**
	 * 头像图
	 */
	private CircleImageView memberAvatar;

	/**
	 * 返回按钮
	 */
	private ImageView ivBack;

	/**
	 * 用户名称
	 */
	private TextView tvUserName;

	/**
	 * 优惠信息提示
	 */
	private TextView tvSaveTip;

	/**
	 * 卖享打开信息容器
	 */
	private LinearLayout openContainer;

	/**
	 * 查看更多
	 */
	private TextView tvOpenMore;

	/**
	 * 开通卖享的入口
	 */
	private LinearLayout openLayout;

	/**
	 * 显示已开通卖享
	 */
	private LinearLayout openedLayout;

	/**
	 * 显示还没有开通过卖享
	 */
	private RelativeLayout noOpenLayout;

	/**
	 * 折扣提示
	 */
	private TextView tvDiscount;

	/**
	 * 开通入口的箭头图
	 */
	private ImageView arrowImage;

	/**
	 * 权限列表
	 */
	private MyRecycleView privilegeList;

	/**
	 * 权限内容
	 */
	private List<Privilege> privileges;

	/**
	 * 权限列表的适配器
	 */
	private PrivilegeAdapter privilegeAdapter;

	/**
	 * 卖享省钱提示
	 */
	private Dialog saveDialog;

	public static MaiXiangDetailFragment newInstance() {
		return new MaiXiangDetailFragment();
	}

	/**
	 * Replaces whatever is in fl_container with a new instance and records it on the back stack
	 * under TAG, so popBackStack returns to the previous screen; commitAllowingStateLoss lets the
	 * commit go through even after the activity has saved its state, at the cost of the
	 * transaction not being kept if that state is later restored.
	 */
	public static void show(AppCompatActivity activity) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		MaiXiangDetailFragment fragment = newInstance();
		fragmentManager.beginTransaction().addToBackStack(TAG)
				.replace(R.id.fl_container, fragment, TAG)
				.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mai_xiang_opened,
				container, false);
		// initViews must come first because every later step uses the bound views; initData must
		// run before initRecycler because it creates the adapter that the grid is given.
		initViews(view);
		initData();
		initListeners();
		initRecycler();
		return view;
	}

	private void initViews(View view) {
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		tvUserName = (TextView) view.findViewById(R.id.tv_user_name);

		privilegeList = (MyRecycleView) view.findViewById(R.id.rv_privilege);
		tvSaveTip = (TextView) view.findViewById(R.id.tv_tootle_save);

		openContainer = (LinearLayout) view.findViewById(R.id.ll_container);
		tvOpenMore = (TextView) view.findViewById(R.id.tv_open_more);

		openLayout = (LinearLayout) view.findViewById(R.id.ll_open);
		openedLayout = (LinearLayout) view.findViewById(R.id.ll_opened);

		noOpenLayout = (RelativeLayout) view.findViewById(R.id.rl_no_open);

		tvDiscount = (TextView) view.findViewById(R.id.tv_discount);

		memberAvatar = (CircleImageView) view.findViewById(R.id.civ_member_img);

		arrowImage = (ImageView) view.findViewById(R.id.iv_into);
		tvOpenMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
	}

	/**
	 * The list and adapter are created only once per fragment instance, so when this fragment
	 * returns from the back stack and onCreateView runs again, they are reused while the requests
	 * are sent again.
	 */
	private void initData() {
		if (privileges == null) {
			privileges = new ArrayList<>();
		}
		if (privilegeAdapter == null) {
			privilegeAdapter = new PrivilegeAdapter(getActivity(), privileges);
		}
		requestData();
	}

	private void requestData() {
		// An empty shop code is sent when the application has no current shop.
		String shopCode = "";
		Shop shop = AppApplication.getInstance().getShop();
		if (null != shop) {
			shopCode = shop.getShopCode();
		}
		// Both replies arrive in handleSuccess: the status check decides which layout is shown,
		// and the privilege list fills the grid.
		ApiClient.checkIsOpenMaixiang(apiHandler, requestQueue, shopCode);
		ApiClient.getMaiXiangPrivilege(apiHandler, requestQueue);
	}

	private void initListeners() {
		ivBack.setOnClickListener(this);
		// The underlined more link and the open entry both lead to OpenMaiXiangFragment; the back
		// button and savings tip go through onClick below.
		tvOpenMore.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View v) {
				OpenMaiXiangFragment.show(mainActivity);
			}
		});
		openLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenMaiXiangFragment.show(mainActivity);
			}
		});

		tvSaveTip.setOnClickListener(this);
	}

	private void initRecycler() {
		// Three columns, vertical scrolling, not reversed.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL,
				false);
		privilegeList.setLayoutManager(layoutManager);
		privilegeList.setAdapter(privilegeAdapter);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; any id other than the back button and the savings tip is
		// ignored.
		switch (v.getId()) {
		case R.id.iv_back:
			getFragmentManager().popBackStack();
			break;

		case R.id.tv_tootle_save:
			showSaveDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示卖享省钱的对话框
	 */
	private void showSaveDialog() {
		// A new dialog from the save-money layout is created on every tap and replaces the field,
		// so showSaveInfo always fills the most recently created dialog.
		saveDialog = LoadingDialog.createDialog(getActivity(),
				R.layout.dialog_save_money_info);
		if (!saveDialog.isShowing()) {
			saveDialog.show();
			// The savings request is sent only after the dialog is shown here; its reply reaches
			// showSaveInfo through handleSuccess.
			ApiClient.getMaiXiangSaveInfo(apiHandler, requestQueue);
		}
	}

	/**
	 * 显示省钱信息
	 * 
	 * @param saveInfo
	 */
	private void showSaveInfo(MaiXiangSaveInfo saveInfo) {
		// If the dialog was closed before the reply arrived, the reply is dropped and nothing is
		// filled in.
		if (saveDialog.isShowing()) {
			TextView tvSaveMoney = (TextView) saveDialog
					.findViewById(R.id.tv_save_money_tootle);
			TextView tvConsume = (TextView) saveDialog
					.findViewById(R.id.tv_consume_price);
			RecyclerView saveList = (RecyclerView) saveDialog
					.findViewById(R.id.rv_save);
			ImageView ivCancel = (ImageView) saveDialog
					.findViewById(R.id.ib_dialog_cancel);
			ivCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (saveDialog.isShowing()) {
						saveDialog.dismiss();
					}
				}
			});

			// Both amounts go through FormatUtils.formatMoney before being placed into the text
			// templates.
			tvSaveMoney.setText(String.format("已为你节省%1$s元",
					FormatUtils.formatMoney(saveInfo.getTotalDiscountAmount())));
			tvConsume.setText(String.format("消费%1$s元",
					FormatUtils.formatMoney(saveInfo.getConsumeAmount())));

			LinearLayoutManager layoutManager = new LinearLayoutManager(
					getActivity(), LinearLayoutManager.VERTICAL, false);
			saveList.setLayoutManager(layoutManager);
			// The breakdown always has exactly two rows, built fresh from this reply: the goods
			// discount first, then the voucher discount.
			List<SaveMoneyInfoItem> params = new ArrayList<>();
			SaveMoneyInfoItem goodsInfo = new SaveMoneyInfoItem();
			goodsInfo.setName("商品折扣金额");
			goodsInfo.setPrice(saveInfo.getGoodsDiscountAmount());
			params.add(goodsInfo);

			SaveMoneyInfoItem couponInfo = new SaveMoneyInfoItem();
			couponInfo.setName("优惠券优惠金额");
			couponInfo.setPrice(saveInfo.getVoucherAount());
			params.add(couponInfo);

			SaveMoneyInfoAdapter saveAdapter = new SaveMoneyInfoAdapter(
					getActivity(), params);
			saveList.setAdapter(saveAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from a screen pushed on top, so the toolbar
		// stays hidden while this page is visible.
		mainActivity.setToolbarVisible(false);
	}

	/**
	 * 设置折扣为1有颜色的字
	 * 
	 * @param discount
	 * @return
	 */
	private SpannableString buildDiscountText(String discount) {
		// The fixed prefix before %1$s is four characters long, so the discount starts at index 4;
		// for discount "8.5" the text is 10 characters, with the discount at [4, 7) and the suffix
		// at [7, 10).
		String content = String.format("加入立享%1$s折优惠", discount);
		SpannableString span = new SpannableString(content);
		ForegroundColorSpan grayText = new ForegroundColorSpan(getResources()
				.getColor(R.color.gray_maixiang_text));
		ForegroundColorSpan whiteText = new ForegroundColorSpan(getResources()
				.getColor(R.color.gray_maixiang_text2));
		
		StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
		RelativeSizeSpan sp1 = new RelativeSizeSpan(1);
		RelativeSizeSpan sp2 = new RelativeSizeSpan(1.5f);

		span.setSpan(grayText, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The discount range is given the gray_maixiang_text2 colour and, further down, 1.5 times
		// the size.
		span.setSpan(whiteText, 4, 4 + discount.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_maixiang_text)), 4 + discount.length(), content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		span.setSpan(sp1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(sp2, 4, 4 + discount.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(sp1, 4 + discount.length(), content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The whole text is bold.
		span.setSpan(styleSpan, 0, content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	@Override
	public void handleSuccess(ApiResponse response) {
		// Dispatches on the type carried by the response; any type not listed here is ignored.
		switch (response.getType()) {
		case ApiClient.TAG_GET_USER_INFO:// 用户信息
			// isAdded stops the reply from writing into views after the fragment has been detached
			// while the request was pending.
			if (response.getCode() == 200 && isAdded()) {
				JSONObject object = response.getDataObject();
				if (null != object) {
					User user = GsonUtil.fromJson2(User.class,
							object.toString());
					showUser(user);
				}
			}
			break;

		case 188:// 检查当前用户是否已经卖享
			// Flag 1 leads to the opened layout, and flags 2 and 3 both lead to the not-opened
			// layout with the flag passed on; any other flag leaves the layout as it is.
			if (response.getCode() == 200 && response.getDataString() != null && isAdded()) {
				CheckMemMaiXiangResult result = (CheckMemMaiXiangResult) GsonUtil
						.fromJson2(CheckMemMaiXiangResult.class,
								response.getDataString());
				int flag = result.getFlag();
				if (flag == 1) {
					showMemberOpened(result);
				} else if (flag == 2) {
					showMemberNotOpened(result, flag);
				} else if (flag == 3) {
					showMemberNotOpened(result, flag);
				}
			}
			break;

		case ApiClient.TAG_GET_MAIXIANG_PRIVILEGE:// 卖享的权益
			if (response.getCode() == 200 && isAdded()) {
				ArrayList<Privilege> newPrivileges = GsonUtil.fromJsonList(
						response.getDataArrayString(), Privilege.class);
				// The existing list is cleared and refilled in place, then the adapter is notified
				// of the change.
				privileges.clear();
				privileges.addAll(newPrivileges);
				privilegeAdapter.notifyDataSetChanged();
			} else {
				// This branch also runs when the code is 200 but the fragment is no longer added,
				// and it shows the response description.
				RepeatingToast.getInstance().show(response.getDesc());
			}
			break;
			
		case ApiClient.TAG_GET_MAIXIANG_OPEN_SHOP_AND_TERM:// 获取用户卖享的门店和时长
			if (response.getCode() == 200 && isAdded()) {
				List<MaiXiangOpenInfo> openInfo = GsonUtil.fromJsonList(
						response.getDataArrayString(), MaiXiangOpenInfo.class);
				// Old rows are removed first, so a repeated reply does not stack duplicate rows.
				openContainer.removeAllViews();
				for (int i = 0; i < openInfo.size(); i++) {
					// Only the first three entries get a row; for example, five entries give rows
					// for indexes 0, 1 and 2 and skip the rest.
					if (i < 3) {
						View openView = LayoutInflater.from(getActivity()).inflate(
								R.layout.item_open_maixiang, null, false);
						TextView openMaixiang = (TextView) openView
								.findViewById(R.id.tv_maixiang_info);
						MaiXiangOpenInfo info = openInfo.get(i);
						String shopName = info.getShopName();
						String expiryDate = info.getExpiryDate();
						// Each row reads shop name, then the expiry date formatted as yyyy.MM.dd
						// in GMT+8, then the expiry wording.
						openMaixiang.setText(String.format("%1$s %2$s 到期", shopName,
								FormatUtils.formatDate(expiryDate, "yyyy.MM.dd",
										"GMT+8:00")));
						openContainer.addView(openView);
					}
				}
			}
			break;
		case ApiClient.TAG_GET_MAIXIANG_SAVE_INFO:
			if (response.getCode() == 200 && isAdded()) {
				JSONObject object = response.getDataObject();
				if (null != object) {
					MaiXiangSaveInfo saveInfo = GsonUtil.fromJson2(
							MaiXiangSaveInfo.class, object.toString());
					showSaveInfo(saveInfo);
				}
			}
			break;
		}
	}

	/**
	 * 显示用户信息
	 * 
	 * @param user
	 */
	private void showUser(User user) {
		tvUserName.setText(user.getNickName());
		String headimgurl = user.getHeadimgurl();
		// The default member image is shown while the image loads and also if loading fails.
		com.bumptech.glide.Glide.with(mainActivity).load(headimgurl).placeholder(R.mipmap.ic_member_img)
				.error(R.mipmap.ic_member_img).into(memberAvatar);
	}

	/**
	 * 会员已开通卖享
	 * 
	 * @param result
	 */
	private void showMemberOpened(CheckMemMaiXiangResult result) {
		// Each toggle is guarded by the current visibility, so a repeat call leaves correct views
		// alone; afterwards the opened section, more link and avatar are visible, and the
		// not-opened section and open entry are hidden.
		if (noOpenLayout.getVisibility() == View.VISIBLE) {
			noOpenLayout.setVisibility(View.GONE);
		}
		if (openedLayout.getVisibility() == View.GONE) {
			openedLayout.setVisibility(View.VISIBLE);
		}
		if (openLayout.getVisibility() == View.VISIBLE) {
			openLayout.setVisibility(View.GONE);
		}
		if (tvOpenMore.getVisibility() == View.GONE) {
			tvOpenMore.setVisibility(View.VISIBLE);
		}

		if (memberAvatar.getVisibility() == View.GONE) {
			memberAvatar.setVisibility(View.VISIBLE);
		}

		// The opened state triggers two more requests: user info fills the name and avatar, and
		// the shop-and-term reply fills openContainer; an empty shop code is sent when there is no
		// current shop.
		ApiClient.getUserInfo(apiHandler, requestQueue);
		String shopCode = "";
		Shop shop = AppApplication.getInstance().getShop();
		if (null != shop) {
			shopCode = shop.getShopCode();
		}
		ApiClient.getMaiXiangShopAndTerm(apiHandler, requestQueue, shopCode);
		// The cumulative saving comes from the status result itself, not from a later request.
		String discount = result.getTotalDiscountAmount();
		tvSaveTip.setText(String.format("已累计节省%1$s元", FormatUtils.formatMoney(discount)));
	}

	/**
	 * 会员未开通卖享
	 * 
	 * @param result
	 * @param flag
	 *            标志
	 */
	private void showMemberNotOpened(CheckMemMaiXiangResult result, int flag) {
		// Mirror of showMemberOpened: the not-opened section and open entry become visible, and
		// the opened section, more link and avatar are hidden.
		if (noOpenLayout.getVisibility() == View.GONE) {
			noOpenLayout.setVisibility(View.VISIBLE);
		}
		if (openedLayout.getVisibility() == View.VISIBLE) {
			openedLayout.setVisibility(View.GONE);
		}
		if (openLayout.getVisibility() == View.GONE) {
			openLayout.setVisibility(View.VISIBLE);
		}
		if (tvOpenMore.getVisibility() == View.VISIBLE) {
			tvOpenMore.setVisibility(View.GONE);
		}
		if (memberAvatar.getVisibility() == View.VISIBLE) {
			memberAvatar.setVisibility(View.GONE);
		}
		// The server discount is multiplied by 10 before formatting, so 0.5 becomes the string
		// 5.0; with flag 3 the server value is not used and the fixed text 8.5 is shown instead.
		double dd = result.getDiscount() * 10;
		if (flag != 3) {
			String discount = FormatUtils.formatMoney(String.valueOf(dd));
			tvDiscount.setText(buildDiscountText(discount));
		} else {
			tvDiscount.setText(buildDiscountText("8.5"));
		}
		startArrowAnimation(arrowImage);
	}

	/**
	 * 开始箭头图的左右移动动画
	 * 
	 * @param arrowImage
	 */
	private void startArrowAnimation(ImageView arrowImage) {
		// Animates translationX from its current value to 10 pixels further right and back again,
		// for example 0 to 10 to 0, over 1000 ms and repeating without end.
		float left = arrowImage.getTranslationX();
		float top = left;
		float right = top + 10;
		ObjectAnimator anim = ObjectAnimator.ofFloat(arrowImage,
				"translationX", left, right, top);
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		anim.setDuration(1000);
		anim.start();
	}

	/**
	 * Failures and timeouts are not reported; the screen keeps whatever it last showed.
	 */
	@Override
	public void handleFailure(ApiResponse response) {
	}

	@Override
	public void handleTimeout(ApiResponse response) {
	}

}
