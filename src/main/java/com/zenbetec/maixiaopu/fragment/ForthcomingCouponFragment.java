/*
 * Shows a pull-to-refresh, paged list of coupons from ApiClient.getForthCommingCoupons. Pulling
 * down resets to page 1 and sets refreshing so the next result replaces the list; pulling up
 * advances currentPage so the result is appended. A matching response stops the spinner and hides
 * the loading overlay in handleSuccess, and handleCouponResult then merges the page, turns off
 * pull-up after the last page and toggles the empty view. The coupons list is shared with the
 * adapter, so it is changed in place rather than replaced.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.ForthcomingCouponAdapter;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.CouponResult;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.view.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 即将生效优惠券列表（领券中心进入）
 */
public class ForthcomingCouponFragment extends ApiFragment implements PullToRefreshBase.OnRefreshListener2 {
    public static final String TAG = "ForthcomingCouponFragment";
    /**
     * Rows requested per page.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshRecyclerView refreshLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout emptyLayout;

    /**
     * True means the next page result replaces the list instead of being appended to it.
     */
    private boolean refreshing = true;
    /**
     * Page number sent with the request, counting from 1.
     */
    private int currentPage = 1;
    /**
     * The same list object is given to the adapter, which reads it on notifyDataSetChanged.
     */
    private List<CouPon> coupons = new ArrayList<>();
    private ForthcomingCouponAdapter adapter;

    public static void show(AppCompatActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, new ForthcomingCouponFragment(), TAG).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.rv_receive_coupon);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pb_form);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        rootView.findViewById(R.id.tv_todo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        adapter = new ForthcomingCouponAdapter(mainActivity, this, getActivity(), coupons);
        RecyclerView recyclerView = refreshLayout.getRefreshableView();
        recyclerView.addItemDecoration(new ColorDividerDecoration(getActivity().getResources().getColor(R.color.gray_empty_list), 20));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The overlay stays up until handleSuccess with the coupon type, handleFailure or
        // handleTimeout hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        requestData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("即将生效优惠");
    }

    private void requestData() {
        ApiClient.getForthCommingCoupons(apiHandler, requestQueue, currentPage, PAGE_SIZE);
    }

    private void handleCouponResult(JSONObject json) {
        // Parses the data object through its string form.
        CouponResult result = GsonUtil.fromJson2(CouponResult.class, json.toString());
        if (refreshing) {
            coupons.clear();
        }
        // Once the page just loaded is the last, pull-up is turned off. With totalPage 3, pages 1
        // and 2 keep BOTH and page 3 switches to PULL_FROM_START; a totalPage of 0 also gives
        // PULL_FROM_START, since 1 >= 0.
        refreshLayout.setMode(currentPage >= result.getTotalPage()
                ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        // Appended after the optional clear, so a refresh ends holding exactly the rows of page 1.
        coupons.addAll(result.getResult());
        adapter.notifyDataSetChanged();
        // Checked after merging, so the empty view reflects the whole list, not only this page.
        emptyLayout.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleSuccess(ApiResponse r) {
        if (r.getType() == ApiClient.TAG_GET_FORTHCOMING_COUPONS) {
            // The spinner and overlay are cleared before the code check, so they stop whether or
            // not the response carries data.
            refreshLayout.onRefreshComplete();
            loadingLayout.setVisibility(View.GONE);
            // A code other than 200 or a missing data object shows the server's description and
            // leaves the list as it was.
            if (r.getCode() == 200 && r.getDataObject() != null) {
                handleCouponResult(r.getDataObject());
            } else {
                RepeatingToast.getInstance().show(r.getDesc());
            }
        }
    }

    @Override
    public void handleFailure(ApiResponse r) {
        // Failure and timeout stop the spinner and hide the overlay but leave the list untouched.
        refreshLayout.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void handleTimeout(ApiResponse r) {
        refreshLayout.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Back to the first page, with the result marked as a replacement.
        refreshing = true;
        currentPage = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refreshing = false;
        // Incremented before the request, so currentPage already holds the requested page when
        // handleCouponResult compares it with totalPage.
        currentPage++;
        requestData();
    }
}
