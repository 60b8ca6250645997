/*
 * Shows the growth-value history in a pull-to-refresh list, loaded PAGE_SIZE records per page. The
 * page and refreshing fields hold the paging state. The first load and a pull-down reset to page 1
 * with refreshing true, while a pull-up moves to the next page with refreshing false.
 * handleGrowthInfo uses refreshing to decide whether to clear the list before appending the
 * returned page. A failed or timed-out pull-up steps page back, so the next pull-up asks for the
 * same page again.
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
import com.zenbetec.maixiaopu.adapter.GrowthInfoAdapter;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.GrowthInfo;
import com.zenbetec.maixiaopu.model.bean.GrowthInfoResult;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.view.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GrowthInfoFragment extends ApiFragment implements PullToRefreshBase.OnRefreshListener2 {

    public static final String TAG = "GrowthInfoFragment";

    public static final int PAGE_SIZE = 10;

    private RecyclerView recyclerView;
    private PullToRefreshRecyclerView refreshLayout;
    private RelativeLayout progressLayout;
    private LinearLayout emptyLayout;
    private TextView todoText;

    // 成长值列表
    private List<GrowthInfo> growthInfos;
    private GrowthInfoAdapter adapter;
    private int page = 1;
    private boolean refreshing;

    public static GrowthInfoFragment newInstance() {
        return new GrowthInfoFragment();
    }

    /**
     * Unlike FreePaymentFragment, the transaction goes on the back stack with a null name, so it
     * cannot be popped by TAG.
     */
    public static void show(AppCompatActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        GrowthInfoFragment fragment = GrowthInfoFragment.newInstance();
        fm.beginTransaction().addToBackStack(null).replace(R.id.fl_container,
                fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records one custom event each time the fragment is created, separate from the page
        // timing in onResume and onPause.
        StatService.trackCustomKVEvent(getActivity(), "SMG_chengzhangzhi",
                null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_growth_info, null, false);
        initViews(view);
        // loadData must run before setupRecyclerView because it creates the adapter that
        // setupRecyclerView attaches; reversing them would attach a null adapter.
        loadData();
        setListeners();
        setupRecyclerView();

        return view;
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        todoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button switches the main activity to the home tab instead of
                // opening a new screen.
                mainActivity.selectTab(R.id.ll_home);
            }
        });
    }

    /**
     * The list and adapter are created only once per fragment instance, so a recreated view reuses
     * them. The adapter holds this same list object, so later changes only need
     * notifyDataSetChanged.
     */
    private void loadData() {
        if (growthInfos == null) {
            growthInfos = new ArrayList<>();
        }

        if (adapter == null) {
            adapter = new GrowthInfoAdapter(getActivity(), growthInfos);
        }
        refreshing = true;
        page = 1;
        requestGrowthInfo();
        // The overload taking refreshLayout shows the progress view for the initial load; every
        // reply path calls it again with false.
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, true);
    }

    private void requestGrowthInfo() {
        ApiClient.getGrowthInfo(apiHandler, requestQueue, page, PAGE_SIZE);
    }

    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ColorDividerDecoration decoration = new ColorDividerDecoration(getActivity().getResources().getColor(R.color.gray_empty_list));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initViews(View view) {
        refreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.prv_growth_info);
        // The RecyclerView is the inner view of the pull-to-refresh wrapper, so the divider,
        // layout manager and adapter are set on it rather than on the wrapper.
        recyclerView = refreshLayout.getRefreshableView();
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        todoText = (TextView) view.findViewById(R.id.tv_todo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The begin call here and the end call in onPause use the same page key, so each visible
        // period is timed as one page view.
        StatService.trackBeginPage(getActivity(),
                "SMG_chengzhangzhi");
        setTitleText("成长值明细");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(),
                "SMG_chengzhangzhi");
    }

    private void handleGrowthInfo(ApiResponse response) {
        JSONObject jsonObject = response.getDataObject();
        // With no data object, nothing changes, including the empty layout.
        if (jsonObject != null) {
            emptyLayout.setVisibility(View.GONE);
            GrowthInfoResult growthInfoResult = GsonUtil.fromJson2(GrowthInfoResult.class, jsonObject.toString());
            if (growthInfoResult != null) {

                int totalPage = growthInfoResult.getTotalPage();

                // A refresh replaces the whole list, while a pull-up appends. Clearing happens
                // only after a reply arrives, so the old rows stay visible during the request.
                if (refreshing) {
                    growthInfos.clear();
                }

                // With totalPage 3, pages 1 and 2 leave both pull directions on, but reaching page
                // 3 allows only pull-down, so no request past the last page is started.
                if (page >= totalPage) {
                    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
                }

                List<GrowthInfo> currentPageInfos = growthInfoResult.getResult();
                growthInfos.addAll(currentPageInfos);
                // The empty view depends on the accumulated list, not the current page, so an
                // empty later page keeps earlier rows shown.
                emptyLayout.setVisibility(growthInfos.size() == 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            // 成长值明细
            case ApiClient.TAG_GET_GROWTH_INFO:
                // The spinner and pull indicator are cleared before parsing, so they stop even
                // when the data turns out to be unusable.
                LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);
                refreshLayout.onRefreshComplete();
                handleGrowthInfo(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);
        refreshLayout.onRefreshComplete();
        // Only a failed pull-up is rolled back. For example, page 2 fails, page returns to 1, and
        // the next pull-up asks for page 2 again. A failed refresh needs nothing, since page is
        // already 1.
        if (!refreshing) {
            page -= 1;
        }
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);
        refreshLayout.onRefreshComplete();
        if (!refreshing) {
            page -= 1;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always starts again from page 1 and marks the reply to replace the current
        // list.
        refreshing = true;
        page = 1;
        requestGrowthInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // A pull-up moves page forward before sending; handleFailure and handleTimeout undo this
        // step if the request does not succeed.
        refreshing = false;
        page += 1;
        requestGrowthInfo();
    }
}
