/*
 * Shows the user's coupons in a pull-to-refresh list that loads one page at a time. onCreateView
 * binds the views, requests page 1 behind a loading indicator and wires the list to an adapter
 * over the shared coupons list. Pulling down reloads page 1 and replaces the list. Pulling up
 * requests the next page and appends it. handleCouponResult allows pulling up only while pages
 * remain, and a failed load-more rolls the page counter back. The empty-state link opens
 * ReceiveCouponFragment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.CouponAdapter;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.CouponResult;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.view.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class ReceiveCouponFragment2 extends ApiFragment implements PullToRefreshBase.OnRefreshListener2 {
    public static final String TAG = "ReceiveCouponFragment";
    private static final int PAGE_SIZE = 10;

    private PullToRefreshRecyclerView refreshLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView todoText;

    private RecyclerView recyclerView;
    /**
     * True when the pending request is a page-1 reload, whose result replaces the list; false for
     * load-more, whose result is appended.
     */
    private boolean refreshing;
    private int currentPage = 1;//当前请求页
    private int pendingCount;

    private CouponAdapter adapter;
    /**
     * The same instance is handed to the adapter, so changing it and calling notifyDataSetChanged
     * updates the list on screen.
     */
    private List<CouPon> coupons;//优惠券列表
    public ReceiveCouponFragment2() {
    }

    public static ReceiveCouponFragment2 newInstance() {
        return new ReceiveCouponFragment2();
    }

    public static void show(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ReceiveCouponFragment2 fragment = newInstance();
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.fl_container, fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //我的优惠券页
        StatService.trackCustomKVEvent(getActivity(), "SMG_youhuiquan", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View rootView = layoutInflater.inflate(R.layout.fragment_my_coupon, container, false);
        bindViews(rootView);
        initData();
        bindListeners();
        initRecyclerView();
        return rootView;
    }

    private void initData() {
        // The list and adapter are reused when the view is recreated from the back stack, so the
        // adapter keeps pointing at this list.
        if(coupons == null){
            coupons = new ArrayList<>();
        }
        if(adapter == null){
            adapter = new CouponAdapter(mainActivity,this,getActivity(), coupons);
        }
        refreshing = true;
        currentPage = 1;
        requestData();
        // The loading layout stays visible until the first response, failure or timeout hides it.
        LoadingUtil.toggleLoading(loadingLayout, refreshLayout, true);
    }

    private void requestData() {
        ApiClient.getMyCouponList(apiHandler, requestQueue,currentPage);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        ColorDividerDecoration decor = new ColorDividerDecoration(getActivity().getResources().getColor(R.color.gray_empty_list),20);
        recyclerView.addItemDecoration(decor);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        refreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.rv_receive_coupon);
        recyclerView = refreshLayout.getRefreshableView();
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        todoText = (TextView) view.findViewById(R.id.tv_todo);
    }

    private void bindListeners() {
            refreshLayout.setOnRefreshListener(this);

		todoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReceiveCouponFragment.show(mainActivity);
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_youhuiquan");
        mainActivity.setLocationVisible(false);
        setTitleText("我的优惠券");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), "SMG_youhuiquan");
    }

    public void sendEmpirical(String num) {
        // The response type is not matched in handleSuccess, so its result is not handled here.
        ApiClient.addEmpircal(apiHandler, requestQueue,2, num);
    }

    /**
     * 处理优惠券列表数据
     */
    private void handleCouponResult(ApiResponse r) {
        JSONObject result = r.getDataObject();
        if (result != null) {
            CouponResult couponResult = GsonUtil.fromJson2(CouponResult.class, result.toString());
            List<CouPon> couponList = couponResult.getResult();
            int totalPage = couponResult.getTotalPage();
            if (refreshing) {
                // The old items are cleared only after a page-1 response has parsed, so they stay
                // visible while the reload is pending.
                coupons.clear();
            }
            // With totalPage 3, pages 1 and 2 allow both pull directions, and page 3 allows only
            // pull-down. With totalPage 0, page 1 already meets the limit, so pull-up is disabled.
            if (currentPage >= totalPage) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
            }
            coupons.addAll(couponList);
            adapter.notifyDataSetChanged();
            // The empty layout is shown only when nothing is left after the merge.
            emptyLayout.setVisibility(coupons.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleSuccess(ApiResponse r) {
        switch (r.getType()) {
            case ApiClient.TAG_GET_MY_COUPON:
                // The spinners are stopped before parsing, so they end even when the data object
                // is null.
                refreshLayout.onRefreshComplete();
                LoadingUtil.toggleLoading(loadingLayout, refreshLayout, false);
                handleCouponResult(r);
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse r) {
        LoadingUtil.toggleLoading(loadingLayout, refreshLayout, false);
        refreshLayout.onRefreshComplete();
        // Undoes the increment made in onPullUpToRefresh so the next pull-up retries the same
        // page. For example, a failure going from 2 to 3 sets the counter back to 2. A failed
        // refresh keeps page 1 and the existing items.
        if (r.getType() == ApiClient.TAG_GET_MY_COUPON && !refreshing) {
            currentPage--;
        }
    }

    @Override
    public void handleTimeout(ApiResponse r) {
        LoadingUtil.toggleLoading(loadingLayout, refreshLayout, false);
        refreshLayout.onRefreshComplete();
        // Same rollback as in handleFailure.
        if (r.getType() == ApiClient.TAG_GET_MY_COUPON && !refreshing) {
            currentPage--;
        }
    }

    /**
     * 下拉刷新
     * @param refreshView PullToRefreshBase<> refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The flag is set before the request so the response clears the old items.
        refreshing = true;
        currentPage = 1;
        requestData();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refreshing = false;
        // The counter advances before the request; failure and timeout undo it.
        currentPage++;
        requestData();
    }
}
