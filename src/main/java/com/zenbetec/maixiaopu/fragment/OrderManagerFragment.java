/*
 * Shows the user's orders in a pull-to-refresh list filtered by a status tab (waiting for payment,
 * complete or all), fetching ten orders per page from ApiClient. The starting status comes from
 * the fragment arguments; loadOrders then marks the matching radio button and indicator text,
 * shows the loading layout and requests page one. Replies come back through handleSuccess,
 * handleFailure and handleTimeout. The orders list is shared with the adapter, and page plus
 * isRefreshing decide whether a reply replaces or extends that list. Pulling down reloads page
 * one, pulling up asks for the next page, and a failed pull-up rolls the page number back.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.adapter.OrderAdapter;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.Order;
import com.zenbetec.maixiaopu.model.bean.ResultOrder;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的订单页面
 */
public class OrderManagerFragment extends MemberCardFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Also used as the tag in show's replace call.
     */
    public static final String TAG = "OrderManagerFragment";
    public static final int STATUS_WAIT_PAYMENT = 0;
    public static final int STATUS_COMPLETE = 2;
    /**
     * Default status. Any value other than 0 or 2 takes the "all" branch in loadOrders but is
     * still sent to the server as it is.
     */
    public static final int STATUS_ALL = 100;
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and
     * later calls rebind the same views.
     */
    View rootView;
    private RadioButton waitPaymentRadio;
    private RadioButton completeRadio;
    private RadioButton allRadio;
    private TextView waitPaymentText;
    private TextView completeText;
    private TextView allText;
    private RadioGroup tabGroup;
    private PullToRefreshRecyclerView ordersList;
    private RelativeLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView todoText;

    private RecyclerView recyclerView;

    private List<Order> orders;
    private OrderAdapter orderAdapter;

    /**
     * True means the next order-list reply replaces the list. False means it is appended, and a
     * failure steps page back.
     */
    private boolean isRefreshing;

    private int status = STATUS_ALL;
    /**
     * One-based page number, compared with the server's totalPage.
     */
    private int page = 1;

    /**
     * The status is stored under the "status" key that onCreate reads back.
     */
    public static OrderManagerFragment newInstance(int status) {
        OrderManagerFragment fragment = new OrderManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void show(AppCompatActivity appCompatActivity,int status) {
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        OrderManagerFragment fragment = newInstance(status);
        // Allows the replace to run even after the activity's state has been saved, at the risk of
        // losing the change if the activity is later restored.
        fragmentManager.beginTransaction()
                .replace(R.id.fl_container, fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(), "SMG_dingdan", null);// 统计订单列表入口
        // Without arguments, status stays STATUS_ALL.
        if(getArguments() != null) {
            status = getArguments().getInt("status");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_manager, null, false);
        }
        // The order matters: loadOrders (called from initData) uses the radio buttons bound here,
        // and setupRecyclerView needs the adapter that initData creates.
        bindViews(rootView);
        initData();
        bindListeners();
        setupRecyclerView();
        return rootView;
    }

    private void initData() {
        // The list and adapter are reused when the view is recreated, so the adapter keeps
        // pointing at the same list that the replies fill.
        if (orders == null) {
            orders = new ArrayList<Order>();
        }
        if (orderAdapter == null) {
            orderAdapter = new OrderAdapter(mainActivity,getActivity(), orders);
        }
        // Every onCreateView, including a return to an existing view, reloads page one.
        loadOrders();
    }

    public void loadOrders() {
        // Marks this as a fresh load so the reply clears the old orders before adding new ones.
        isRefreshing = true;
        page = 1;
        // Each branch checks one tab and shows only its indicator text, keeping the tabs in step
        // with status when it came from the arguments and not from a click.
        if (status == STATUS_WAIT_PAYMENT) {
            waitPaymentRadio.setChecked(true);
            completeRadio.setChecked(false);
            allRadio.setChecked(false);
            waitPaymentText.setVisibility(View.VISIBLE);
            completeText.setVisibility(View.INVISIBLE);
            allText.setVisibility(View.INVISIBLE);
        } else if (status == STATUS_COMPLETE) {
            waitPaymentRadio.setChecked(false);
            completeRadio.setChecked(true);
            allRadio.setChecked(false);
            waitPaymentText.setVisibility(View.INVISIBLE);
            completeText.setVisibility(View.VISIBLE);
            allText.setVisibility(View.INVISIBLE);
        } else {
            waitPaymentRadio.setChecked(false);
            completeRadio.setChecked(false);
            allRadio.setChecked(true);
            waitPaymentText.setVisibility(View.INVISIBLE);
            completeText.setVisibility(View.INVISIBLE);
            allText.setVisibility(View.VISIBLE);
        }
        LoadingUtil.setLoadingVisible(loadingLayout, ordersList, true);
        // Page size is 10.
        ApiClient.getOrderList(apiHandler, requestQueue, status, page, 10);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(orderAdapter);
    }

    private void bindListeners() {
        ordersList.setOnRefreshListener(this);
        waitPaymentRadio.setOnClickListener(this);
        allRadio.setOnClickListener(this);
        completeRadio.setOnClickListener(this);
        todoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.selectTab(R.id.ll_home);
            }
        });
    }

    private void bindViews(View view) {
        waitPaymentRadio = (RadioButton) view.findViewById(R.id.rb_wait_payment);
        completeRadio = (RadioButton) view.findViewById(R.id.rb_complete);
        allRadio = (RadioButton) view.findViewById(R.id.rb_all);
        tabGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
        ordersList = (PullToRefreshRecyclerView) view.findViewById(R.id.prv_orders);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        recyclerView = ordersList.getRefreshableView();
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        todoText = (TextView) view.findViewById(R.id.tv_todo);
        waitPaymentText = (TextView) view.findViewById(R.id.tv_wait_payment);
        completeText = (TextView) view.findViewById(R.id.tv_complete);
        allText = (TextView) view.findViewById(R.id.tv_all);
    }

    @Override
    public void onClick(View v) {
        // Each tab click sets status and reloads from page one. Clicks from other ids are ignored.
        switch (v.getId()) {
            case R.id.rb_wait_payment:
                status = STATUS_WAIT_PAYMENT;
                loadOrders();
                break;
            case R.id.rb_complete:
                status = STATUS_COMPLETE;
                loadOrders();
                break;
            case R.id.rb_all:
                status = STATUS_ALL;
                loadOrders();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_dingdan");//  统计订单列表页面
        setTitleText("订单");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), "SMG_dingdan");//  统计订单列表页面
    }

    private void handleOrderResponse(ApiResponse response) {
        JSONObject result = response.getDataObject();
        // A reply with no data object leaves the list, the pull mode and the empty view unchanged.
        if (result != null) {
            ResultOrder resultOrder = GsonUtil.fromJson2(ResultOrder.class,
                    result.toString());
            int totalPage = resultOrder.getTotalPage();
            if (isRefreshing) {
                orders.clear();
            }
            // Example: with totalPage 3, pages 1 and 2 allow pulling both ways, and on page 3 only
            // pull-down stays, so no page past the last is requested. With totalPage 0, page 1
            // already disables pull-up.
            if (page >= totalPage) {
                ordersList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                ordersList.setMode(PullToRefreshBase.Mode.BOTH);
            }
            List<Order> orderList = resultOrder.getResult();
            orders.addAll(orderList);
            // The empty view depends on the whole accumulated list, not only on this page.
            emptyLayout.setVisibility(orders.size() == 0 ? View.VISIBLE :
                    View.GONE);
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        // The loading layout is hidden for any reply type, but only the order-list type is handled
        // further.
        LoadingUtil.setLoadingVisible(loadingLayout, ordersList, false);
        switch (response.getType()) {
            // order list request
            case ApiClient.TAG_GET_ORDER_LIST:
                handleOrderResponse(response);
                // Ends the pull-to-refresh animation after the list has been updated.
                ordersList.onRefreshComplete();
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.setLoadingVisible(loadingLayout, ordersList, false);
        ordersList.onRefreshComplete();
        // Undoes the increment made in onPullUpToRefresh. Example: a failed request for page 3
        // sets page back to 2, so the next pull-up asks for page 3 again. A failed refresh leaves
        // page at 1.
        if (response.getType() == ApiClient.TAG_GET_ORDER_LIST && !isRefreshing) {
            page--;
        }
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.setLoadingVisible(loadingLayout, ordersList, false);
        ordersList.onRefreshComplete();
        // Same rollback as on failure, so a timed-out page can be requested again.
        if (response.getType() == ApiClient.TAG_GET_ORDER_LIST && !isRefreshing) {
            page--;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Unlike loadOrders, this does not show the loading layout or touch the tabs. Only the
        // pull header shows progress.
        isRefreshing = true;
        page = 1;
        ApiClient.getOrderList(apiHandler, requestQueue, status, page, 10);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefreshing = false;
        // The page is advanced before the request. handleFailure and handleTimeout step it back if
        // the request does not succeed.
        page++;
        ApiClient.getOrderList(apiHandler, requestQueue, status, page, 10);
    }

    @Override
    public void onDestroy() {
        if (apiHandler != null) {
            // Passing null removes all pending callbacks and messages, so no API reply is handled
            // after the fragment is destroyed.
            apiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
