/*
 * Shows the not-yet-opened MaiXiang screen: a discount prompt, a three-column privilege grid and
 * an entry to OpenMaiXiangFragment. onCreateView binds the views, sends the open-status and
 * privilege requests, then wires the back button and the open entry. Replies come back through
 * handleSuccess: a status flag of 2 rewrites the discount text, and a privilege reply builds a
 * fresh grid adapter. Other flags, non-200 codes, failures and timeouts leave the screen
 * unchanged.
 */
package com.zenbetec.maixiaopu.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.PrivilegeAdapter;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.CheckMemMaiXiangResult;
import com.zenbetec.maixiaopu.model.bean.Privilege;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.GsonUtil;

import java.util.ArrayList;

/**
 * 还没有开通卖享界面
 * 
 */
public class MaiXiangNoOpenFragment extends ApiFragment{

	/**
	 * Used both as the back-stack entry name and as the fragment tag in show.
	 */
	public static final String TAG = "MaiXiangNoOpenFragment";
	
	/**
	 * 返回按钮
	 */
	private ImageView ivBack;
	
	/**
	 * 折扣提示
	 */
	private TextView tvDiscount;
	
	/**
	 * 标题
	 */
	private TextView tvTitle;
	/**
	 * 权限的列表
	 */
	private RecyclerView rvPrivilege;

	/**
	 * 开通卖享的入口
	 */
	private LinearLayout openLayout;

	public static MaiXiangNoOpenFragment newInstance() {
		return new MaiXiangNoOpenFragment();
	}

	/**
	 * Replaces the content of fl_container with a new instance and pushes it onto the back stack
	 * under TAG; the commit is allowed even after the activity's state has been saved.
	 */
	public static void show(AppCompatActivity activity) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		MaiXiangNoOpenFragment fragment = newInstance();
		fragmentManager.beginTransaction().addToBackStack(TAG)
				.replace(R.id.fl_container, fragment, TAG)
				.commitAllowingStateLoss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mai_xiang, container, false);
		// Views are bound before the requests and listeners so that both can use them.
		bindViews(view);
		initData();
		initPlaceholder();
		initListeners();
		return view;
	}

	private void bindViews(View view) {
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvDiscount = (TextView) view.findViewById(R.id.tv_discount);
		rvPrivilege = (RecyclerView) view.findViewById(R.id.rv_maixiang_privilege);
		openLayout = (LinearLayout) view.findViewById(R.id.ll_open);
	}
	
	private void initData() {
		requestData();
	}

	/**
	 * An empty shop code is sent when the application has no current shop.
	 */
	private void requestData() {
		String shopCode = "";
		Shop shop = AppApplication.getInstance().getShop();
		if (null != shop) {
			shopCode = shop.getShopCode();
		}
		ApiClient.checkIsOpenMaixiang(apiHandler, requestQueue, shopCode);
		ApiClient.getMaiXiangPrivilege(apiHandler, requestQueue);
	}
	
	private void initListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this screen off the back stack and returns to the previous one.
				getFragmentManager().popBackStack();
			}
		});
		
		openLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenMaiXiangFragment.show(mainActivity);
			}
		});
		
	}
	
	/**
	 * 设置折扣为1有颜色的字
	 * @param discount
	 * @return
	 */
	private SpannableString buildDiscountText(String discount) {
		// The fixed prefix before %1$s is four characters long, so the discount starts at index 4;
		// for discount "50" the text is 9 characters, with the discount at [4, 6) and the suffix
		// at [6, 9).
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
		// The discount range gets the gray_maixiang_text2 colour and, below, 1.5 times the size;
		// the whole text is set bold at the end.
		span.setSpan(whiteText, 4, 4 + discount.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(grayText, 4 + discount.length(), content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		span.setSpan(sp1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(sp2, 4, 4 + discount.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(sp1, 4 + discount.length(), content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(styleSpan, 0, content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	
	/**
	 * Has no body; it is called from onCreateView after initData.
	 */
	private void initPlaceholder() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the toolbar is hidden again when returning from a screen pushed
		// on top.
		mainActivity.setToolbarVisible(false);
	}

	@Override
	public void handleSuccess(ApiResponse response) {
		switch (response.getType()) {
		case 188:// 检查当前用户是否已经卖享
			// Only flag 2 changes the text: the server discount is multiplied by 100 and truncated
			// to an int, so 0.5 gives 50 and a product of 85.9 would give 85.
			if (response.getCode() == 200 && response.getDataString() != null) {
				CheckMemMaiXiangResult result = (CheckMemMaiXiangResult) GsonUtil
						.fromJson2(CheckMemMaiXiangResult.class,
								response.getDataString());
				int flag = result.getFlag();
				if (flag == 2) {
					double dd = result.getDiscount() * 100;
					int dis = (int)dd;
					tvDiscount.setText(buildDiscountText(String.valueOf(dis)));
				}
			}
			break;

		// Each reply installs a new three-column layout manager and a new adapter over the parsed
		// list, so the grid shows only the latest list.
		case ApiClient.TAG_GET_MAIXIANG_PRIVILEGE: { // 卖享的权益
			if (response.getCode() == 200) {
				ArrayList<Privilege> newPrivileges = GsonUtil.fromJsonList(
						response.getDataArrayString(), Privilege.class);
				GridLayoutManager layoutManager = new GridLayoutManager(
						getActivity(), 3);
				rvPrivilege.setLayoutManager(layoutManager);
				PrivilegeAdapter privilegeAdapter = new PrivilegeAdapter(
						getActivity(), newPrivileges);
				rvPrivilege.setAdapter(privilegeAdapter);
			}
		}

			break;
		}
	}
	
	@Override
	public void handleFailure(ApiResponse response) {
	}

	/**
	 * Failures and timeouts are ignored, and the screen keeps its current content.
	 */
	@Override
	public void handleTimeout(ApiResponse response) {
	}

}
