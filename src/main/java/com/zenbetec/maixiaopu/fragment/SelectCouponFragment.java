/*
 * Lets the user pick one coupon, or none, from a list passed in the arguments. The choice is
 * delivered by calling the target fragment's onActivityResult directly with
 * SettlementFragment.REQUEST_COUPON, and the back stack is then popped. Tapping a coupon returns
 * it only when it can be used and has not expired; otherwise a toast says why. Coupon-list replies
 * either replace or extend the shared list, depending on refreshing, and turn pull-up paging off
 * once the last page is reached.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.adapter.SelectCouponAdapter;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.CouponResult;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectCouponFragment extends ApiFragment
{

    public static final String FRAGMENT_TAG = "SelectCouponFragment";

    private RadioButton noSelectRadio;

    private RecyclerView recyclerView;

    private PullToRefreshRecyclerView pullRefreshView;

    private RelativeLayout progressForm;

    private LinearLayout noSelectLayout, emptyLayout;

    private TextView todoText;

    /**
     * The same list instance is given to the adapter, so edits here followed by
     * notifyDataSetChanged show up on screen.
     */
    private List<CouPon> coupons;

    private SelectCouponAdapter couponAdapter;

    /**
     * The page is compared with the server's totalPage to choose the pull mode. When refreshing is
     * true, a reply replaces the list instead of extending it.
     */
    private int page = 1;

    private boolean refreshing;

    /**
     * The id of the currently chosen coupon; when null or empty, the "no coupon" option starts
     * checked.
     */
    private String selectedVerchId;

    public static SelectCouponFragment newInstance(List<CouPon> coupons, String selectedVerchId)
    {
        SelectCouponFragment fragment = new SelectCouponFragment();
        Bundle args = new Bundle();
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable("coupons", (Serializable) coupons);
        args.putSerializable("verchId", selectedVerchId);
        fragment.setArguments(args);
        return fragment;
    }

    public static SelectCouponFragment newInstance()
    {
        // With empty arguments the coupon list stays null until initAdapter creates an empty one.
        SelectCouponFragment fragment = new SelectCouponFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(AppCompatActivity activity)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        SelectCouponFragment fragment = SelectCouponFragment.newInstance();
        // The target is whatever fragment fills the container before the replace, so that fragment
        // receives the chosen coupon.
        fragment.setTargetFragment(manager.findFragmentById(R.id.fl_container), SettlementFragment.REQUEST_COUPON);
        manager.beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, fragment, SelectCouponFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            coupons = (List<CouPon>) getArguments().getSerializable("coupons");
            selectedVerchId = getArguments().getString("verchId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_coupon, null, false);
        initViews(rootView);
        // Order matters. initAdapter's updateNoSelectCheck needs the radio from initViews, and the
        // adapter must exist before listeners are bound and it is attached.
        initAdapter();
        bindListeners();
        setupRecyclerView();
        return rootView;
    }

    private void bindListeners()
    {
        couponAdapter.setOnCouponSelectListener(new SelectCouponAdapter.OnCouponSelectListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The position indexes the shared list the adapter displays. A coupon that is both
                // unusable and expired shows the "unusable" toast, because that case is tested
                // first. A null entry does nothing.
                CouPon coupon = coupons.get(position);
                if (coupon != null && coupon.isCanUse() && !coupon.isValidEnd())
                    returnCoupon(coupon);
                else if (coupon != null && !coupon.isCanUse())
                    RepeatingToast.getInstance().show("优惠券不可用");
                else if (coupon != null && coupon.isValidEnd())
                    RepeatingToast.getInstance().show("优惠券已过期");
            }
        });
        noSelectRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Choosing "no coupon" returns null to the target.
                if (noSelectRadio.isChecked())
                    returnCoupon(null);
            }
        });
        todoText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReceiveCouponFragment.show(mainActivity);
            }
        });
    }

    private void returnCoupon(CouPon coupon)
    {
        // Without a target fragment nothing is sent and the screen stays open. The bundle holds
        // the coupon under "coupon", which may be null.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("coupon", coupon);
            intent.putExtras(bundle);
            getTargetFragment().onActivityResult(SettlementFragment.REQUEST_COUPON, Activity.RESULT_OK, intent);
            FragmentManager manager = getFragmentManager();
            if (manager != null)
                manager.popBackStack();
        }
    }

    private void initAdapter()
    {
        if (coupons == null)
            coupons = new ArrayList<>();
        // The adapter receives selectedVerchId so it can mark the current choice.
        if (couponAdapter == null)
            couponAdapter = new SelectCouponAdapter(getActivity(), coupons, selectedVerchId);
        updateNoSelectCheck();
    }

    private void setupRecyclerView()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(couponAdapter);
    }

    private void initViews(View rootView)
    {
        pullRefreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.rv_my_coupon);
        recyclerView = pullRefreshView.getRefreshableView();
        progressForm = (RelativeLayout) rootView.findViewById(R.id.rl_pb_form);
        noSelectRadio = (RadioButton) rootView.findViewById(R.id.cb_no_select);
        noSelectLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_select);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        todoText = (TextView) rootView.findViewById(R.id.tv_todo);
    }

    private void updateNoSelectCheck()
    {
        // The option is checked only when no coupon id was passed in.
        noSelectRadio.setChecked(TextUtils.isEmpty(selectedVerchId));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("SMG_wodeyouhuiquan");
        setTitleText("选择优惠券");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("SMG_wodeyouhuiquan");
    }

    private void handleCouponResult(ApiResponse response)
    {
        JSONObject obj = response.getDataObject();
        if (obj != null) {
            CouponResult couponResult = GsonUtil.fromJson2(CouponResult.class, obj.toString());
            List<CouPon> results = couponResult.getResult();
            int totalPage = couponResult.getTotalPage();

            // When refreshing, the old entries are cleared before the new page is appended.
            if (refreshing)
                coupons.clear();

            // For example, page 1 of 3 allows both pulls, while page 3 of 3 allows only pull-down
            // refresh.
            if (page >= totalPage)
                pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else
                pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

            coupons.addAll(results);
            couponAdapter.notifyDataSetChanged();
            // The empty placeholder is shown when the list ends up with no coupons.
            emptyLayout.setVisibility(coupons.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleSuccess(ApiResponse response)
    {
        switch (response.getType())
        {
            case ApiClient.TAG_GET_MY_COUPON:
                // The overlay and the refresh animation are stopped before the reply is parsed.
                LoadingUtil.toggleLoading(progressForm, pullRefreshView, false);
                pullRefreshView.onRefreshComplete();
                handleCouponResult(response);
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse response)
    {
        LoadingUtil.toggleLoading(progressForm, pullRefreshView, false);
    }

    @Override
    public void handleTimeout(ApiResponse response)
    {
        LoadingUtil.toggleLoading(progressForm, pullRefreshView, false);
    }
}
