/*
 * Loads a single order by its code and lists its goods in a vertical RecyclerView through
 * OrderDetailAdapter. The code comes from the ARG_ORDER_CODE argument. onCreateView sends the
 * request and shows the loading view, then handleSuccess replaces cartList with the order's goods
 * and builds the list. Page-view tracking starts in onResume and ends in onPause.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.adapter.OrderDetailAdapter;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.OrderInfo;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailFragment extends ApiFragment {
    public static final String TAG = "OrderDetailFragment";

    public static final String ARG_ORDER_CODE = "orderCode";

    private RecyclerView orderDetailList;

    private RelativeLayout loadingLayout;

    private OrderDetailAdapter adapter;

    private List<Cart> cartList;

    private String orderCode;

    /**
     * Passes the order code under ARG_ORDER_CODE, where onCreate reads it back. A fragment built
     * without these arguments sends its request with a null code.
     */
    public static OrderDetailFragment newInstance(String orderCode) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_CODE, orderCode);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(AppCompatActivity activity, String orderCode) {
        OrderDetailFragment fragment = newInstance(orderCode);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment, TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a detail-page event once per fragment creation, separate from the page timing in
        // onResume and onPause.
        StatService.trackCustomKVEvent(getActivity(), "SMG_dingdanxiangqing", null);
        if (getArguments() != null) {
            orderCode = getArguments().getString(ARG_ORDER_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);

        bindViews(view);
        initData();

        return view;
    }

    private void bindViews(View view) {
        orderDetailList = (RecyclerView) view.findViewById(R.id.rv_order_detail);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
    }

    /**
     * The empty list is only a placeholder; when the order arrives it is replaced, not filled.
     */
    private void initData() {
        if (cartList == null) {
            cartList = new ArrayList<>();
        }
        loadOrder();
    }

    private void loadOrder() {
        ApiClient.getOrderByOrderCode(apiHandler, requestQueue, orderCode);
        LoadingUtil.toggleLoading(loadingLayout, orderDetailList, true);
    }

    /**
     * Builds a new layout manager and adapter each time it runs, bound to the current cartList.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        orderDetailList.setLayoutManager(layoutManager);

        adapter = new OrderDetailAdapter(getActivity(), cartList);
        orderDetailList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_dingdanxiangqing");
        setTitleText("订单详情");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), "SMG_dingdanxiangqing");
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            // The reply code isn't checked: any success reply whose data object parses is shown.
            // If there is no data object or parsing gives null, the list stays without an adapter.
            case ApiClient.TAG_GET_ORDER_BY_ORDERCODE:
                LoadingUtil.toggleLoading(loadingLayout, orderDetailList, false);
                JSONObject obj = response.getDataObject();
                if (obj != null) {
                    OrderInfo orderInfo = GsonUtil.fromJson2(OrderInfo.class, obj.toString());
                    if (orderInfo != null) {
                        cartList = orderInfo.getOrderGoods();
                        setupRecyclerView();
                    }
                }

                break;
        }
    }

    /**
     * Failure and timeout only hide the loading view, leaving the list empty.
     */
    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.toggleLoading(loadingLayout, orderDetailList, false);
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.toggleLoading(loadingLayout, orderDetailList, false);
    }
}
