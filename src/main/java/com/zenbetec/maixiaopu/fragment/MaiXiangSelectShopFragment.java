/*
 * Lists the shops where MaiXiang can be opened and hands the tapped shop back to the fragment that
 * targeted this one. onCreateView binds the views, creates the list and adapter, requests the
 * shops and shows the progress layout, then sets up the vertical list and its item-click listener.
 * The shop reply hides the progress, refills the shared list and toggles the empty hint; failures
 * and timeouts only hide the progress. A tap passes the shop to the target fragment's
 * onActivityResult and pops this screen.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.ShopSelectAdapter;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择门店
 * 
 */
public class MaiXiangSelectShopFragment extends ApiFragment{

	public static final String TAG = "MaiXiangSelectShopFragment";
	/**
	 * 门店列表
	 */
	private RecyclerView shopList;
	
	/**
	 * loading 进度条
	 */
	private RelativeLayout loadingLayout;
	
	/**
	 * 门店的容器
	 */
	private LinearLayout shopLayout;
	
	/**
	 * 没有门店时的提示
	 */
	private TextView emptyView;
	
	/**
	 * 门店数据
	 */
	private List<Shop> shops;
	
	/**
	 * 门店的适配器
	 */
	private ShopSelectAdapter shopAdapter;

	public static MaiXiangSelectShopFragment newInstance() {
		return new MaiXiangSelectShopFragment();
	}

	public static void show(AppCompatActivity activity) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		MaiXiangSelectShopFragment fragment = newInstance();
		// The back-stack entry has no name; popBackStack still returns to the previous screen.
		fragmentManager.beginTransaction().addToBackStack(null)
				.replace(R.id.fl_container, fragment, TAG)
				.commitAllowingStateLoss();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so the root's layout attributes have no parent to build layout
		// params from.
		View view = inflater.inflate(R.layout.fragment_select_shop, null, false);
		// initViews must run before loadShops, which shows the progress layout, and loadShops must
		// run before initRecycler, which needs the adapter it creates.
		initViews(view);
		loadShops();
		initRecycler();
		return view;
	}
	
	
	private void initRecycler() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false); 
		shopList.setLayoutManager(layoutManager);
		shopList.setAdapter(shopAdapter);
		shopAdapter.setListener(new ShopSelectAdapter.ShopItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// position indexes the same list the adapter was given, and handleSuccess refills
				// that list in place.
				Shop shop = shops.get(position);
				returnShop(shop);
			}
		});
	}


	/**
	 * 返回选择的门店
	 * @param shop
	 */
	protected void returnShop(Shop shop) {
		// Without a target fragment the tap does nothing and this screen stays open.
		if (getTargetFragment() != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", shop);
			intent.putExtras(bundle);
			// The target's onActivityResult is called directly with the select-shop request code
			// and RESULT_OK, and the shop is stored under the key "shop".
			getTargetFragment().onActivityResult(OpenMaiXiangFragment.REQUEST_CODE_SELECT_SHOP, Activity.RESULT_OK, intent);
			// Any exception from popping is printed and swallowed; by this point the result has
			// already been delivered.
			try {
				FragmentManager fragmentManager = getFragmentManager();
				if (null != fragmentManager) {
					fragmentManager.popBackStack();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadShops() {
		if (shops == null) {
			shops = new ArrayList<>();
		}
		if (shopAdapter == null) {
			shopAdapter = new ShopSelectAdapter(getActivity(), shops);
		}
		// An empty shop code is sent when the application has no current shop.
		String shopCode = "";
		Shop shop = AppApplication.getInstance().getShop();
		if (null != shop) {
			shopCode = shop.getShopCode();
		}
		ApiClient.getOpenMaiXiangStores(apiHandler, requestQueue, shopCode, 3);
		
		// The progress shown here is hidden again by each of the three handlers below.
		LoadingUtil.showProgress(loadingLayout, shopLayout, true);
	}


	
	private void initViews(View view) {
		shopList = (RecyclerView) view.findViewById(R.id.rv_shop);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
		shopLayout = (LinearLayout) view.findViewById(R.id.ll_shop);
		emptyView = (TextView) view.findViewById(R.id.tv_no_shop);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on every resume, including a return from a screen pushed on top.
		setTitleText("选择地址");
	}

	@Override
	public void handleSuccess(ApiResponse response) {
		switch (response.getType()) {
		case ApiClient.TAG_OPEN_MAIXIANG_SHOP_LIST:// 获取卖享门店
			// The progress is hidden before the code check, so a non-200 reply also ends loading
			// but leaves the list as it was.
			LoadingUtil.showProgress(loadingLayout, shopLayout, false);
			if (response.getCode() == 200) {
				List<Shop> loadedShops = GsonUtil.fromJsonList(
						response.getDataArrayString(), Shop.class);
				shops.clear();
				shops.addAll(loadedShops);
				shopAdapter.notifyDataSetChanged();
				// The empty hint is visible only when the reply holds zero shops.
				emptyView.setVisibility(loadedShops.size() != 0 ? View.GONE : View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void handleFailure(ApiResponse response) {
		LoadingUtil.showProgress(loadingLayout, shopLayout, false);
	}

	@Override
	public void handleTimeout(ApiResponse response) {
		LoadingUtil.showProgress(loadingLayout, shopLayout, false);
	}

}
