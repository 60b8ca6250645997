/*
 * Shows the result of a finished order: its code, price and saving, an offer to sign up for free
 * payment, and a dialog of level-up coupons. The order code arrives as an argument. onCreateView
 * sends three requests together: the order, the sign state for the current shop and the level-up
 * coupons. handleSuccess sorts the replies by type. On success, only the order reply ends the
 * loading state, and it also wires the continue and see-orders buttons.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.OrderInfo;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCompleteFragment extends ApiFragment {
    public static final String TAG = "OrderCompleteFragment";

    private TextView orderPriceText;

    private TextView discountPriceText;

    private RelativeLayout discountLayout;

    private TextView orderCodeText;

    private TextView continueBuyText;

    private TextView seeOrdersText;

    private ScrollView scrollView;

    private RelativeLayout loadingLayout;

    private String orderCode;

    private RelativeLayout openFreePayLayout;

    private TextView openFreePayText;



    /**
     * Stores the order code under "orderCode", which onCreate reads back.
     */
    public static OrderCompleteFragment newInstance(String orderCode) {

        OrderCompleteFragment fragment = new OrderCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orderCode", orderCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pushed onto the back stack with a plain commit, which throws if the activity has already
     * saved its state.
     */
    public static void show(AppCompatActivity activity, String orderCode) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        OrderCompleteFragment fragment = newInstance(orderCode);

        fragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, fragment, TAG)
                .commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderCode = getArguments().getString("orderCode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_complete, null, false);

        bindViews(view);
        loadData();
        bindListeners();

        return view;
    }

    /**
     * AppApplication must hold a shop, since its code is read for the sign state request. Each
     * reply is handled on its own; the loading view hides on the order reply, or on any failure or
     * timeout.
     */
    private void loadData() {
        Shop shop = AppApplication.getInstance().getShop();

        ApiClient.getOrderByOrderCode(apiHandler, requestQueue, orderCode);
        ApiClient.getSignState(apiHandler, requestQueue, 3, shop.getShopCode());


        ApiClient.getLevelUpCoupon(apiHandler, requestQueue);

        LoadingUtil.toggleLoading(loadingLayout, scrollView, true);
    }

    private void bindViews(View parent) {
        continueBuyText = (TextView) parent.findViewById(R.id.tv_continue_buy);
        discountPriceText = (TextView) parent.findViewById(R.id.tv_discount_price);
        orderCodeText = (TextView) parent.findViewById(R.id.tv_order_code);
        orderPriceText = (TextView) parent.findViewById(R.id.tv_order_price);
        seeOrdersText = (TextView) parent.findViewById(R.id.tv_see_orders);

        discountLayout = (RelativeLayout) parent.findViewById(R.id.rl_discount);
        scrollView = (ScrollView) parent.findViewById(R.id.sv_container);
        loadingLayout = (RelativeLayout) parent.findViewById(R.id.rl_pb_form);


        openFreePayLayout = (RelativeLayout) parent.findViewById(R.id.rl_open_free_pay);
        openFreePayText = (TextView) parent.findViewById(R.id.tv_open_free_pay);
    }

    private void bindListeners() {
        // Opens FreePaymentFragment; handleFreePayVisibility shows or hides the row that holds
        // this text.
        openFreePayText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                FreePaymentFragment.show(mainActivity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("订单完成");
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            case ApiClient.TAG_GET_ORDER_BY_ORDERCODE:
                LoadingUtil.toggleLoading(loadingLayout, scrollView, false);
                // A 200 reply with no data object leaves the views empty; other codes show the
                // server's desc as a toast.
                if (response.getCode() == 200) {
                    JSONObject obj = response.getDataObject();
                    if (obj != null) {
                        OrderInfo orderInfo = GsonUtil.fromJson2(OrderInfo.class, obj.toString());
                        showOrderInfo(orderInfo);
                    }
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;

            // Coupon and sign-state replies with other codes are ignored.
            case ApiClient.TAG_GET_LEVEL_UP_COUPON:
                if (response.getCode() == 200) {
                    handleCoupons(response);
                }
                break;


            case ApiClient.TAG_GET_SIGN_STATE:
                if (response.getCode() == 200) {
                    handleFreePayVisibility(response);
                }
                break;
        }
    }

    /**
     * Parses the data array into coupons and shows them in a level-up dialog, clearing the app's
     * show-new-coupon flag first. Nothing is shown while the activity is finishing, or when the
     * reply carries no array.
     */
    private void handleCoupons(ApiResponse response) {
        JSONArray array = response.getDataArray();
        if (array != null) {
            ArrayList<CouPon> coupons = GsonUtil.fromJsonList(array.toString(), CouPon.class);

            if (!mainActivity.isFinishing()) {
                AppApplication.getInstance().setShowNewCoupon(false);
                LoadingUtil.showCouponDialog(mainActivity, coupons, LoadingUtil.TYPE_LEVEL_UP);
            }
        }
    }

    /**
     * Hides the free-payment row when either WX_APP or ALIPAY_APP is 1, and shows it otherwise.
     * For example, 0 and 1 hide it, and 0 and 0 show it. A missing key logs the exception and
     * keeps the current visibility.
     */
    private void handleFreePayVisibility(ApiResponse response) {
        JSONObject resultObj = response.getDataObject();

        int wxAppStatus;
        int aliPayStatus;

        try {
            wxAppStatus = resultObj.getInt("WX_APP");
            aliPayStatus = resultObj.getInt("ALIPAY_APP");

            if (wxAppStatus == 1 || aliPayStatus ==  1) {
                if (openFreePayLayout.getVisibility() == View.VISIBLE) {
                    openFreePayLayout.setVisibility(View.GONE);
                }
            } else {
                if (openFreePayLayout.getVisibility() == View.GONE) {
                    openFreePayLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the order views. The discount row appears only for a non-zero saving, though its text
     * is set either way.
     */
    private void showOrderInfo(OrderInfo orderInfo) {
        orderCodeText.setText(orderInfo.getOrderCode());
        orderPriceText.setText(String.valueOf(orderInfo.getPrice()));

        if (orderInfo.getSaveingPrice() == 0) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);
        }

        discountPriceText.setText(String.format("¥%1$s", String.valueOf(orderInfo.getSaveingPrice())));

        // These button listeners are attached only after the order has loaded, so taps before that
        // do nothing. Continue switches the main activity to the scan tab, and see-orders switches
        // it to the order tab.
        continueBuyText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                StatService.trackCustomKVEvent(getActivity(), "SMG_btdingdanjixu", null);

                mainActivity.selectTab(R.id.iv_scan);
            }
        });

        seeOrdersText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                StatService.trackCustomKVEvent(getActivity(), "SMG_btdingdanchakan", null);
                mainActivity.selectTab(R.id.ll_order);
            }
        });
    }

    /**
     * Any failed or timed-out request ends the loading state, including the two side requests.
     */
    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.toggleLoading(loadingLayout, scrollView, false);
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.toggleLoading(loadingLayout, scrollView, false);
    }
}
