/*
 * Shows a paged message list with pull-to-refresh: pulling down reloads page 1, and pulling up
 * loads the next page. Each response is merged into the shared messages list that the adapter
 * displays. The pull handlers set the page counter and the isRefreshing flag before each request,
 * and the response handlers read them. They decide whether to clear the list, whether more pages
 * remain, and whether to roll the page back after a failure. Tapping a message opens its content
 * in a web view.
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
import com.zenbetec.maixiaopu.adapter.MessageCenterAdapter;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.Message;
import com.zenbetec.maixiaopu.model.bean.ResultMessage;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.view.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterFragment extends ApiFragment
        implements PullToRefreshBase.OnRefreshListener2{
    public static final String TAG = "MessgeCenterFragment";
    /**
     * Items requested per page; it is also the divisor that turns the server's total row count
     * into a page count.
     */
    public static final int PAGE_SIZE = 10;

    private PullToRefreshRecyclerView prvMessage;
    private RecyclerView rvMessage;
    private RelativeLayout rlPbForm;
    private LinearLayout llEmpty;
    private TextView tvTodo;

    private MessageCenterAdapter messageAdapter;

    private List<Message> messages;

    private boolean isRefreshing;
    /**
     * The 1-based index of the most recently requested page.
     */
    private int page = 1;

    public static MessageCenterFragment newInstance() {
        return new MessageCenterFragment();
    }

    public static void show(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        MessageCenterFragment messageCenterFragment = newInstance();
        // Added to the back stack, so back or the empty-state button returns to the previous
        // screen.
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_container, messageCenterFragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(), "SMG_xiaoxi", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_center, null, false);
        initViews(v);
        // setupAdapter must run before setupRecyclerView and setListeners, because both use the
        // adapter it creates.
        setupAdapter();
        setupRecyclerView();
        setListeners();
        return v;
    }

    private void initViews(View v) {
        prvMessage = (PullToRefreshRecyclerView) v.findViewById(R.id.prv_message);
        rlPbForm = (RelativeLayout) v.findViewById(R.id.rl_pb_form);
        rvMessage = prvMessage.getRefreshableView();
        llEmpty = (LinearLayout) v.findViewById(R.id.ll_empty);
        tvTodo = (TextView) v.findViewById(R.id.tv_todo);
    }

    private void setListeners() {
        prvMessage.setOnRefreshListener(this);
        messageAdapter.setOnItemClickListener(new MessageCenterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The message content is passed as the page URL, and its title as the page title.
                String url = messages.get(position).getContent();
                String title = messages.get(position).getTitle();
                WebFragment.show(mainActivity, title, url, 2);
            }
        });
        tvTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setupAdapter() {
        if(messages == null) {
            messages = new ArrayList<>();
        }
        // The first request is sent only when the adapter is first created; when the view is
        // recreated, the kept list and adapter are reused without refetching.
        if(messageAdapter == null) {
            messageAdapter = new MessageCenterAdapter(getActivity(), messages);
            ApiClient.getMessages(apiHandler, requestQueue, page, PAGE_SIZE);
            LoadingUtil.setLoading(rlPbForm, prvMessage, true);
        }
    }

    private void requestMessages() {
        ApiClient.getMessages(apiHandler, requestQueue, page, PAGE_SIZE);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ColorDividerDecoration colorDividerDecoration = new ColorDividerDecoration(getActivity().getResources().getColor(R.color.gray_empty_list));
        rvMessage.addItemDecoration(colorDividerDecoration);
        rvMessage.setLayoutManager(layoutManager);
        rvMessage.setAdapter(messageAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_xiaoxi");
        setTitleText("消息中心");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), "SMG_xiaoxi");
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch(response.getType()) {
            case ApiClient.TAG_GET_MESSAGES:
                // Ends the pull animation and hides the loading view before parsing, so both stop
                // even when the body cannot be parsed.
                prvMessage.onRefreshComplete();
                LoadingUtil.setLoading(rlPbForm, prvMessage, false);
                parseMessages(response);
                break;
        }
    }

    private void parseMessages(ApiResponse response) {
        String json = response.getResponseBody();
        JSONObject jsonObject = null;
        try {
            // The page data sits under a "data" key of the raw body; if parsing fails, jsonObject
            // stays null and the list is left unchanged.
            jsonObject = new JSONObject(json).getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject != null) {
            ResultMessage resultMessage = GsonUtil.fromJson2(ResultMessage.class, jsonObject.toString());
            if(resultMessage != null) {
                int totalCount = resultMessage.getTotalRow();
                // number of pages, counting a partial last page as a whole one
                int pages;
                // For example, 25 rows give 25 / 10 + 1 = 3 pages, 20 rows give 2, and 0 rows give
                // 0.
                if(totalCount % PAGE_SIZE == 0) {
                    pages = totalCount / PAGE_SIZE;
                } else {
                    pages = totalCount / PAGE_SIZE + 1;
                }
                // Only a pull-down replaces the list; the first load and pull-up loads append to
                // it.
                if (isRefreshing) {
                    messages.clear();
                }
                // On the last page, or when there are no rows, pull-up is turned off; otherwise
                // both directions stay on. For example, loading page 3 of 3 disables loading more.
                if (page >= pages) {
                    prvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    prvMessage.setMode(PullToRefreshBase.Mode.BOTH);
                }
                List<Message> moreMessages = resultMessage.getResult();
                messages.addAll(moreMessages);
                messageAdapter.notifyDataSetChanged();
                // The empty view shows only when the list holds no messages after the merge.
                llEmpty.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.setLoading(rlPbForm, prvMessage, false);
        prvMessage.onRefreshComplete();
        // A failed pull-up undoes its page increment so the next pull-up asks for the same page
        // again; page never drops below 1 here.
        if (!isRefreshing && page > 1) {
            page--;
        }
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.setLoading(rlPbForm, prvMessage, false);
        prvMessage.onRefreshComplete();
        if (!isRefreshing && page > 1) {
            page--;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefreshing = true;
        // Resetting to page 1 and setting isRefreshing tells parseMessages to clear the list
        // before adding results.
        page = 1;
        requestMessages();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefreshing = false;
        // Incremented before the request, so parseMessages compares the newly loaded page against
        // the total.
        page++;
        requestMessages();
    }
}
