/*
 * Shows the goods of one order that can be rated and posts the user's comments on them. The order
 * code comes in through the arguments. onCreateView reuses a cached root view, binds it, requests
 * the order and shows the progress layout. Response type 128 then fills cartList with goods whose
 * day distribution is 10 and decides whether the order is already rated. On commit, the comments
 * are taken from the adapter and posted as JSON on a background thread, then the UI thread pops
 * the back stack or reports the status code.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.EvaluateAdapter;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.CodVo;
import com.zenbetec.maixiaopu.model.bean.OrderInfo;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.PreferenceStore;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.view.MyRecycleView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EvaluateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EvaluateFragment extends ApiFragment {

	public static final String TAG = "EvaluateFragment";
	@BindView(R.id.civ_shop_img)
	ImageView mCivShopImg;
	@BindView(R.id.tv_shop_name)
	TextView mTvShopName;
	@BindView(R.id.rv_evaluate)
	MyRecycleView mRvEvaluate;
	@BindView(R.id.tv_commit)
	Button mTvCommit;
	@BindView(R.id.btn_evaluated)
	Button mBtnEvaluated;

	/**
	 * The same instance is handed to the adapter. It is cleared and refilled in place when the
	 * order arrives and never replaced, so the adapter keeps seeing the current goods, and
	 * hasValidComment reads those same Cart objects.
	 */
	private List<Cart> cartList;
	private EvaluateAdapter adapter;

	private String orderCode;

	@BindView(R.id.rl_container)
	RelativeLayout mRlContainer;
	@BindView(R.id.rl_pb_form)
	RelativeLayout mRlPb;

	Unbinder unbinder;
	/**
	 * Set to true once any cart already carries comment content. While it is true, commit clicks
	 * do nothing and the rated button is shown.
	 */
	private boolean evaluated = false;
	/**
	 * Assigned on the worker thread in submitEvaluation and read later on the UI thread once the
	 * response code is known.
	 */
	HttpURLConnection connection;
	InputStream inputStream;
	/**
	 * Kept across view recreation, so returning from the back stack reuses the inflated layout
	 * instead of inflating it again.
	 */
	View rootView = null;



	public EvaluateFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param orderCode
	 * @return A new instance of fragment EvaluateFragment.
	 */
	public static EvaluateFragment newInstance(String orderCode) {
		EvaluateFragment fragment = new EvaluateFragment();
		Bundle args = new Bundle();
		args.putString("orderCode", orderCode);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Replaces the content of fl_container and adds the change to the back stack, so popBackStack
	 * after a submit returns to the previous screen. commitAllowingStateLoss lets the commit run
	 * even after the activity has saved its state.
	 */
	public static void show(AppCompatActivity activity, String orderCode) {
		FragmentManager fm = activity.getSupportFragmentManager();
		EvaluateFragment fragment = newInstance(orderCode);
		fm.beginTransaction()
				.addToBackStack(null)
				.replace(R.id.fl_container, fragment, "EvaluateFragment")
				.commitAllowingStateLoss();

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments orderCode stays null, and initData then never requests the order.
		if (getArguments() != null) {
			orderCode = getArguments().getString("orderCode");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//使用缓存
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_evaluate, container, false);
		}

		// Binding runs on every onCreateView, even for the cached view, because onDestroyView has
		// cleared the previous binding.
		bindViews(rootView);

		initData();
		setupRecyclerView();
		setupCommitListener();
		return rootView;
	}

	private void bindViews(View rootView) {
		unbinder=ButterKnife.bind(this, rootView);
	}

	/**
	 * cartList and adapter are created only once and survive view recreation, while the order
	 * request is sent every time the view is created.
	 */
	private void initData() {
		if (cartList == null) {
			cartList = new ArrayList<>();
		}
		Shop shop = AppApplication.getInstance().getShop();
		if (shop != null) {
			mTvShopName.setText(!TextUtils.isEmpty(shop.getShopName()) ? shop.getShopName() : "示例便利店");
		}
		if (!TextUtils.isEmpty(orderCode)) {
			// The progress layout is shown and the content hidden until response type 128 reverses
			// them.
			ApiClient.getOrderByOrderCode(apiHandler, requestQueue, orderCode);
			LoadingUtil.setVisibilityPair(mRlPb, mRlContainer, true);
		}
		if (adapter == null) {
			// The adapter gets evaluated at its current value; once the order is loaded,
			// handleSuccess updates it through setEvaluated.
			adapter = new EvaluateAdapter(getActivity(), this, cartList, evaluated);
		}
	}

	private void setupRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRvEvaluate.setLayoutManager(layoutManager);
		mRvEvaluate.setAdapter(adapter);
	}

	private void setupCommitListener() {
		mTvCommit.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View v) {
				// Clicks do nothing for a rated order. A new submission needs at least one comment
				// of four or more characters.
				if (!evaluated) {
					if (hasValidComment()) {
						// The comment array is taken on the UI thread before the worker starts;
						// the thread only sends it.
						final CodVo[] codVos = adapter.getEvaluateData();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The token defaults to an empty string. The token and orderCode
								// travel in the query string, while the comments travel in the
								// body.
								String token= (String) PreferenceStore.getValue("token","");
								String evaluateUrl = NetConsts.URL_EVALUATE + "?token=" + token + "&orderCode=" + orderCode;
								submitEvaluation(evaluateUrl, codVos);
							}
						}).start();
					} else {
						RepeatingToast.getInstance().show("评论不能小于4个字");
					}
				}
			}
		});
	}

	/**
	 * 评价
	 *
	 * @param evaluateUrl 评价的请求地址
	 * @param codVos  评论实体类数组
	 */
	private void submitEvaluation(final String evaluateUrl, final CodVo[] codVos) {
		// the URL carries the token, so it is masked before logging
		LogUtil.i(evaluateUrl.replaceAll("token=[^&]*", "token=***"));
		// Runs on a worker thread, because getResponseCode blocks until the server answers; only
		// the UI reaction is posted back. A failure to connect or write is printed, and the user
		// sees no message.
		try {
			URL url = new URL(evaluateUrl);
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				connection.setRequestMethod("POST");
				// 设置是否向HttpURLConnection输出
				connection.setDoOutput(true);
				connection.setDoInput(true);

				// The whole CodVo array is serialised as one JSON array and written as UTF-8,
				// matching the charset named in the header.
				String json = new Gson().toJson(codVos);
				LogUtil.i(json);
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(json.getBytes("UTF-8"));
				outputStream.flush();
				outputStream.close();
				final int responseCode = connection.getResponseCode();
				LogUtil.i(responseCode + "");

				// Toasts and fragment transactions must run on the main thread, so the result is
				// handled there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only HTTP 200 counts as success. Any other code is shown in the failure
						// toast, for example 请求失败500.
						if (responseCode == HttpURLConnection.HTTP_OK) {
							try {
								inputStream = new BufferedInputStream(connection.getInputStream());
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							connection.disconnect();
							//评论成功
							getFragmentManager().popBackStack();
							Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
						} else {
							RepeatingToast.getInstance().show("请求失败"+responseCode);
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否有效评论
	 *
	 * @return
	 */
	private boolean hasValidComment() {
		// Returns true at the first cart whose content has four or more characters; an empty
		// cartList returns false.
		boolean hasComment = false;
		for (int i = 0; i < cartList.size(); i++) {
			Cart cart = cartList.get(i);
			String commentText = cart.getContent();
			if (!TextUtils.isEmpty(commentText)) {
				if (commentText.length() >= 4) {
					hasComment = true;
					break;
				}
			}
		}
		return hasComment;
	}

	/**
	 * Marks the order as rated if any cart already has comment content, stopping at the first one.
	 * It only ever sets evaluated to true and never back to false.
	 */
	public void checkEvaluated() {
		for (int i = 0; i < cartList.size(); i++) {
			Cart cart = cartList.get(i);
			if (cart.getCodVo() != null && !TextUtils.isEmpty(cart.getCodeVo().getContent())) {
				evaluated = true;
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SMG_pingjia");
		setTitle("鲜食评价");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SMG_pingjia");
	}

	/**
	 * 刷新用户数据
	 */
	private void refreshUserInfo() {
		ApiClient.getUserInfo(apiHandler, requestQueue);
	}

	@Override
	public void handleSuccess(ApiResponse response) {
		// 113 refreshes the current user after a submit, 128 loads the order's goods, and 132
		// handles a submit result.
		switch (response.getType()) {
			case ApiClient.TAG_GET_USER_INFO:
				JSONObject userObject = response.getDataObject();
				if (userObject != null) {
					User oldUser = AppApplication.getInstance().getCurrentUser();
					User newUser = GsonUtil.<User>fromJson2(User.class, userObject.toString());
					// Levels are compared as integers, so a move from 01 to 02 triggers the
					// level-up display. Both levels must be numeric or parseInt throws. When there
					// is no previous user, the new one is stored without any display.
					if (oldUser != null && Integer.parseInt(newUser.getLevel()) > Integer.parseInt(oldUser.getLevel())) {
						AppApplication.getInstance().showLevelUp(activity, newUser);
					}
					AppApplication.getInstance().setUser(newUser);
				}
				break;
			case ApiClient.TAG_GET_ORDER_BY_ORDERCODE:
				// The progress layout is hidden before parsing, so it also disappears when the
				// data object is null.
				LoadingUtil.setVisibilityPair(mRlPb, mRlContainer, false);
				JSONObject object = response.getDataObject();
				if (object != null) {
					OrderInfo orderInfo = GsonUtil.<OrderInfo>fromJson2(OrderInfo.class, object.toString());
					List<Cart> list = orderInfo.getOrderGoods();
					if (list != null) {
						cartList.clear();
						// A cart with a goods list contributes only its children whose day
						// distribution is 10 and is not added itself. A cart without a goods list
						// is added when its own value is 10.
						for (int i = 0; i < list.size(); i++) {
							Cart cart = list.get(i);
							List<Cart> childList = cart.getGoodsList();

							if (childList != null) {
								for (int j = 0; j < childList.size(); j++) {
									Cart childCart = childList.get(j);
									int dayDistribution = childCart.getDayDistribution();
									if (dayDistribution == 10) {
										cartList.add(childCart);
									}
								}
							} else {
								int dayDistribution = cart.getDayDistribution();
								if (dayDistribution == 10) {
									cartList.add(cart);
								}
							}
						}
						// Runs after the list is rebuilt, so evaluated reflects the fetched order
						// before the adapter and the rated button are updated.
						checkEvaluated();
						adapter.setEvaluated(evaluated);
						mBtnEvaluated.setVisibility(evaluated ? View.VISIBLE : View.GONE);
					}
				}
				break;
			case ApiClient.TAG_EVALUATE:
				// codeText is compared with the string 200. On success the user info is refreshed,
				// and that result comes back as type 113.
				if (response.getCodeText().equals("200")) {
					refreshUserInfo();
					RepeatingToast.getInstance().show("评论成功");
					getFragmentManager().popBackStack();
				} else {
					RepeatingToast.getInstance().show("评论失败");
				}
				break;
		}
	}

	@Override
	public void handleFailure(ApiResponse response) {

	}

	@Override
	public void handleTimeout(ApiResponse response) {
		// Turns the commit button back on after a timeout.
		mTvCommit.setEnabled(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound views. rootView is kept, so the next onCreateView binds the same layout
		// again.
		unbinder.unbind();
	}
}
