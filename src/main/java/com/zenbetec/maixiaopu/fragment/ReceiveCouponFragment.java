/*
 * Shows a paged, pull-to-refresh list of claimable coupons, lets the user claim one by tapping it,
 * and shows a banner with the count of upcoming coupons. Both the list request and the count
 * request go out together from requestData. Their replies come back through handleSuccess,
 * handleFailure or handleTimeout, told apart by response type. pageIndex and isRefresh are set
 * before each request and read again when the reply arrives, so a list reply either replaces or
 * appends the stored coupons. While visible, the fragment adds its own view to the host toolbar in
 * onResume and removes it in onPause.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.zenbetec.maixiaopu.adapter.CouponAdapter2;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.CouponResult;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.view.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveCouponFragment extends ApiFragment implements PullToRefreshBase.OnRefreshListener2 {

    public static final String TAG = "ReceiveCouponFragment";

    /**
     * Number of coupons asked for per page; the server's totalPage decides when paging stops.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshRecyclerView pullRefreshView;
    private RecyclerView recyclerView;

    private CouponAdapter2 adapter;
    private List<CouPon> coupons;
    private RelativeLayout progressLayout;
    private LinearLayout contentLayout;
    private LinearLayout emptyView;
    private TextView todoText;
    private RelativeLayout couponEntryView;
    private RelativeLayout nextLayout;
    private TextView forthNumText;

    /**
     * True for a first load or pull-down, false for a pull-up page; read when the list reply
     * arrives to choose between replacing and appending, and on failure to decide whether to roll
     * back pageIndex.
     */
    private boolean isRefresh=true;
    /**
     * Row tapped for claiming; the claim reply uses it to find the row to mark, since the reply
     * itself carries no position.
     */
    private int selectedPosition;

    /**
     * 1-based page number sent with the next list request.
     */
    private int pageIndex = 1;

    public static ReceiveCouponFragment newInstance(){
        return new ReceiveCouponFragment();
    }

    /**
     * Replaces whatever is in fl_container and pushes the change onto the back stack, so popping
     * it returns to the previous screen; commitAllowingStateLoss lets the commit go through even
     * after the activity has saved its state.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ReceiveCouponFragment fragment = newInstance();
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_container, fragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 腾讯统计-进入优惠券页面
        StatService.trackCustomKVEvent(getActivity(), "SMG_lingquan", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater li, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_receive_coupon,
                container, false);

        // Order matters: initData uses progressLayout from initViews, and initListeners and
        // initRecyclerView both need the adapter that initData creates.
        initViews(view);

        initData();

        initListeners();

        initRecyclerView();


        return view;
    }

    /**
     * The list and adapter are created once and kept across view recreation, but every new view
     * resets to page 1 and reloads, so a return from the back stack shows fresh data.
     */
    private void initData() {
        if (coupons == null){
            coupons = new ArrayList<>();
        }
        if (adapter == null){
            adapter = new CouponAdapter2(getActivity(), mainActivity, coupons);
        }

        isRefresh = true;
        pageIndex = 1;
        requestData();

        // Shows the progress layout in place of the content until a list reply, failure or timeout
        // turns it off.
        LoadingUtil.setLoading(progressLayout, contentLayout, true);
    }

    /**
     * The list page and the upcoming count are both fetched on every load, refresh and pull-up;
     * only the list request depends on pageIndex.
     */
    private void requestData() {
        ApiClient.getCouponList(apiHandler, requestQueue, pageIndex, PAGE_SIZE);
        ApiClient.getForthComingCouponNum(apiHandler,requestQueue);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ColorDividerDecoration decoration = new ColorDividerDecoration(getActivity().getResources().getColor(R
                .color.gray_empty_list), 20);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initViews(View view) {
        pullRefreshView = (PullToRefreshRecyclerView) view
                .findViewById(R.id.rv_receive_coupon);
        recyclerView = pullRefreshView.getRefreshableView();
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
        todoText = (TextView) view.findViewById(R.id.tv_todo);
        contentLayout = (LinearLayout) view.findViewById(R.id
                .ll_container);
        nextLayout = (RelativeLayout) view.findViewById(R.id.rl_to_next);
        forthNumText = (TextView) view.findViewById(R.id.tv_forth_num);
    }

    private void initListeners() {
        pullRefreshView.setOnRefreshListener(this);

        adapter.setListener(new CouponAdapter2.CouponItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position is stored before the request so the claim reply can find the row to
                // update.
                selectedPosition = position;
                CouPon couPon = coupons.get(position);
                ApiClient.receiveCoupon(apiHandler, requestQueue,couPon.getVoucherId());
            }
        });

        todoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, leaving this screen.
                getFragmentManager().popBackStack();
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForthcomingCouponFragment.show(mainActivity);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        //腾讯统计-优惠券页面
        StatService.trackBeginPage(getActivity(),"SMG_lingquan");
        setBottomVisible(false);
        // A fresh entry view is inflated and added on every resume; onPause removes it, so the two
        // must stay paired or copies pile up in the toolbar.
        addEntryView();
        setTitleText("领券中心");
    }

    @Override
    public void onPause() {
        //腾讯统计-优惠券页面
        StatService.trackEndPage(getActivity(), "SMG_lingquan");
        // Removes the view added by the matching onResume before another screen takes over the
        // toolbar.
        mainActivity.toolbar.removeView(couponEntryView);
        super.onPause();
    }


    private void addEntryView() {
        // Inflated with a null parent; the Toolbar.LayoutParams set next supply right gravity and
        // a 20-pixel right margin.
        couponEntryView = (RelativeLayout) LayoutInflater.from(getActivity()).
                inflate(R.layout.layout_coupon2, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        layoutParams.setMargins(0, 0, 20, 0);
        couponEntryView.setLayoutParams(layoutParams);
        mainActivity.toolbar.addView(couponEntryView);
        couponEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiveCouponFragment2.show(mainActivity);
            }
        });
    }

    private void handleCouponList(ApiResponse response) {
        JSONObject json = response.getDataObject();
        // A reply with no data object leaves the list, paging mode and empty view untouched.
        if (json != null) {
            CouponResult result = GsonUtil.fromJson2
                    (CouponResult.class, json.toString());
            List<CouPon> data = result.getResult();
            int totalPage = result.getTotalPage();
            // A refresh drops earlier pages only here, after a reply has arrived, so a failed
            // refresh keeps the old rows on screen.
            if (isRefresh){
                coupons.clear();
            }
            // On the last page pull-up is turned off; e.g. pageIndex 3 with totalPage 3 gives
            // PULL_FROM_START, while pageIndex 2 with totalPage 3 keeps BOTH so another page can
            // be pulled.
            if (pageIndex >= totalPage){
                pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else {
                pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            coupons.addAll(data);
            // footer item marks the last page
            if (pageIndex >= totalPage){
                // The footer is a blank CouPon flagged as footer, so it takes a row in coupons and
                // in the adapter like any coupon.
                CouPon footer = new CouPon();
                footer.setFooter(true);
                coupons.add(footer);
            }
            adapter.notifyDataSetChanged();

            // A list holding only the footer row has size 1, which counts as empty here.
            emptyView.setVisibility(coupons.size() <= 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            // coupon list
            case ApiClient.TAG_GET_COUPON_LIST:
                // The refresh indicator is stopped on every list reply, success or error code, so
                // the pull gesture can be used again.
                pullRefreshView.onRefreshComplete();
                if (response.getCode()==200){
                    handleCouponList(response);
                }else {
                    // A non-200 code keeps the current rows and shows the server's desc text.
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                LoadingUtil.setLoading(progressLayout, contentLayout, false);

                break;
            // receive coupon
            case ApiClient.TAG_RECEIVE_COUPON:
                // The claim reply is parsed from the raw body, not the data object, and needs a
                // des field; a missing field or bad JSON is only logged.
                String data = response.getResponseBody();
                if (!TextUtils.isEmpty(data)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        String des = jsonObject.getString("des");
                        RepeatingToast.getInstance().show(des);
                        // Only an exact match with this literal marks the stored row as drawn and
                        // redraws that single row; any other des leaves the row as it was.
                        if (des.equals("领券成功")){
                            coupons.get(selectedPosition).setDraw(true);
                            adapter.notifyItemChanged(selectedPosition);
                        }else {
                            RepeatingToast.getInstance().show(des);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // forthcoming coupon count
            case ApiClient.TAG_GET_FORTHCOMING_COUPON_NUM:
                JSONObject json = response.getDataObject();
                if (json != null) {
                    try {
                        // getInt throws when preVoucherNum is absent or not numeric; the catch
                        // below then leaves the banner unchanged.
                        int num = json.getInt("preVoucherNum");
                        if (num > 0){
                            nextLayout.setVisibility(View.VISIBLE);
                            // e.g. num 3 puts 3 in the %1$s slot of this text.
                            forthNumText.setText(String.format("%1$s张优惠券马上可以领取，先睹为快！",num));
                        }else {
                            nextLayout.setVisibility(View.GONE);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.setLoading(progressLayout, contentLayout, false);
        pullRefreshView.onRefreshComplete();
        // Undoes the increment from onPullUpToRefresh so the next pull-up asks for the same page
        // again; e.g. a failed request for page 3 sets pageIndex back to 2. Refreshes stay on page
        // 1, and a failed count request never touches pageIndex.
        if (response.getType() == ApiClient.TAG_GET_COUPON_LIST && !isRefresh){
            pageIndex -= 1;
        }
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.setLoading(progressLayout, contentLayout, false);
        pullRefreshView.onRefreshComplete();
        // Same rollback as handleFailure, for a list request that timed out.
        if (response.getType() == ApiClient.TAG_GET_COUPON_LIST && !isRefresh){
            pageIndex -= 1;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Resets to page 1 and marks the load as a refresh, so the reply replaces the stored rows.
        isRefresh = true;
        pageIndex = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Advances one page and marks the load as an append; a failure or timeout moves pageIndex
        // back.
        isRefresh = false;
        pageIndex += 1;
        requestData();
    }
}
