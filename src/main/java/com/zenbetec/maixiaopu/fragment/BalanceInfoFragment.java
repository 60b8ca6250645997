/*
 * Shows the user's balance history as a paged list with pull-down refresh and pull-up load-more.
 * onCreateView creates the list and adapter, asks ApiClient for page one and shows the loading
 * layout. The answer comes back through handleSuccess, handleFailure or handleTimeout from
 * ApiFragment's request handler. currentPage and isRefreshing are shared between the pull
 * callbacks, which set them before each request, and the response handlers, which read them when
 * the answer arrives. The total page count reported with each page decides whether pull-up stays
 * enabled.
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
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.adapter.BalanceInfoAdapter;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.BalanceInfo;
import com.zenbetec.maixiaopu.model.bean.ResultBalanceInfo;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.view.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the two-way pull listener, so the list's pull gestures arrive in
 * onPullDownToRefresh and onPullUpToRefresh.
 */
public class BalanceInfoFragment extends ApiFragment implements PullToRefreshBase.OnRefreshListener2 {
    public static final String TAG = "BalanceInfoFragment";

    private PullToRefreshRecyclerView pullToRefreshView;//下拉刷新列表
    private RecyclerView recyclerView;//RecyclerView
    private RelativeLayout loadingLayout;//loading layout
    private LinearLayout emptyLayout;//空白list布局
    private TextView todoView;//余额充值

    private BalanceInfoAdapter adapter;//适配器
    /**
     * Backing list handed to the adapter by reference; it is only changed in place (clear,
     * addAll), so the adapter always sees the same list object.
     */
    private List<BalanceInfo> balanceInfos;//列表

    /**
     * True for a pull-down request and false for the first load and pull-up; tells
     * parseBalanceInfo whether to drop old rows, and tells the failure handlers whether to undo a
     * page step.
     */
    private boolean isRefreshing; //是否刷新
    public static final int PAGE_SIZE = 10;
    /**
     * 1-based page sent with each request; pull-down resets it to 1 and pull-up advances it by one
     * before asking.
     */
    private int currentPage = 1;//当前页

    public static BalanceInfoFragment newInstance() {
        return new BalanceInfoFragment();
    }

    /**
     * Replaces the content of fl_container and records the step on the back stack, so Back returns
     * to the previous screen; commitAllowingStateLoss lets this run even after the activity has
     * saved its state.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BalanceInfoFragment fragment = newInstance();
        fm.beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, fragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(),"SMG_yuemingxi",null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_balance_info, null, false);
        // Order matters: views must be bound before initData shows the loading layout, and the
        // adapter created in initData must exist before initRecyclerView attaches it.
        bindViews(view);
        initData();
        setListeners();
        initRecyclerView();
        return view;
    }

    private void setListeners() {
        pullToRefreshView.setOnRefreshListener(this);
        todoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeFragment.show(mainActivity);
            }
        });
    }

    private void initData() {
        // The list and adapter are created only once per fragment instance, so if the view is
        // rebuilt the existing rows and adapter are reused.
        if (balanceInfos == null) {
            balanceInfos = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new BalanceInfoAdapter(getActivity(), balanceInfos);
        }

        //初始化数据
        loadBalanceInfo();
        // The loading layout is shown right after the request is queued and is hidden again by
        // each of the three response handlers.
        LoadingUtil.showLoading(loadingLayout, pullToRefreshView, true);
    }



    /**
     * 获取余额明细
     */
    private void loadBalanceInfo() {
        ApiClient.getBalanceInfo(apiHandler, requestQueue, currentPage, PAGE_SIZE);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        ColorDividerDecoration decoration = new ColorDividerDecoration(getActivity().getResources().getColor(R.color.gray_empty_list));
        recyclerView.addItemDecoration(decoration);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    private void bindViews(View view) {
        pullToRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.prv_balance_info);
        recyclerView = pullToRefreshView.getRefreshableView();
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        todoView = (TextView) view.findViewById(R.id.tv_todo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same key.
        StatService.trackBeginPage(getActivity(),"SMG_yuemingxi");
        setTitleText("余额明细");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        StatService.trackEndPage(getActivity(),"SMG_yuemingxi");
    }
    private void parseBalanceInfo(ApiResponse response) {

        // Only a response with a data object that parses into ResultBalanceInfo changes anything;
        // otherwise the rows, pull mode and empty view stay as they were.
        JSONObject jsonObject = response.getDataObject();
        if (jsonObject != null) {
            ResultBalanceInfo resultBalanceInfo = GsonUtil.parseObject(ResultBalanceInfo.class, jsonObject.toString());
            if (resultBalanceInfo != null) {
                int totalPage = resultBalanceInfo.getTotalPage();

                // A pull-down replaces the rows, while the first load and pull-up append to them.
                if (isRefreshing) {
                    balanceInfos.clear();
                }
                // With totalPage 3, reaching page 3 leaves only pull-down enabled, so no further
                // page is requested; on page 1 or 2 both directions stay on. A totalPage of 0 also
                // disables pull-up.
                if (currentPage >= totalPage) {
                    pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                List<BalanceInfo> balanceInfoLists = resultBalanceInfo.getResult();
                balanceInfos.addAll(balanceInfoLists);
                // Redraws all rows; the empty layout is then shown only if the merged list holds
                // no rows at all.
                adapter.notifyDataSetChanged();
                //空白数据
                emptyLayout.setVisibility(balanceInfos.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            case ApiClient.TAG_GET_BALANCE_INFO:
                // The refresh indicator and loading layout are ended before parsing, so they stop
                // even when the body carries no data.
                pullToRefreshView.onRefreshComplete();
                LoadingUtil.showLoading(loadingLayout, pullToRefreshView, false);
                parseBalanceInfo(response);
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {
        //cancel进度条
        LoadingUtil.showLoading(loadingLayout, pullToRefreshView, false);
        pullToRefreshView.onRefreshComplete();
        // Undoes the page step of a failed pull-up: if loading page 3 fails, currentPage returns
        // to 2, so the next pull-up asks for page 3 again. Pull-down requests and page 1 are left
        // alone, which keeps the page at least 1.
        if (!isRefreshing && currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        //cancel进度条
        LoadingUtil.showLoading(loadingLayout, pullToRefreshView, false);
        pullToRefreshView.onRefreshComplete();
        // Same rollback as handleFailure, so a timed-out pull-up can be retried for the same page.
        if (!isRefreshing && currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restarts from page 1 and marks the request as a refresh, so its answer replaces the
        // current rows.
        isRefreshing = true;
        currentPage = 1;
        loadBalanceInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Clears the refresh flag before advancing, so the next page is appended and can be rolled
        // back if it fails.
        isRefreshing = false;
        currentPage++;
        loadBalanceInfo();
    }

}
