/*
 * Supplies one page per title to a view pager, each page holding a pull-to-refresh list of orders.
 * getView reuses a page view when one is handed back and keeps its holder in the view's tag.
 * bindItem then gives the page's inner RecyclerView a fresh vertical layout manager, the adapter
 * field and a two-way refresh listener.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.fragment.OrderManagerFragment;
import com.zenbetec.maixiaopu.model.bean.Order;

import java.util.List;

public class OrderManagerPagerAdapter extends PagerAdapters.ViewRecyclingAdapter {
    private OrderManagerFragment fragment;
    private List<Order> orders;
    private String[] titles;
    /**
     * Set only when getView reuses an existing page view, not when it inflates a new one.
     */
    private ViewHolder currentHolder;
    private OrderAdapter adapter;
    private boolean refreshing;
    private int currentPage = 0;

    public void setOrders(List<Order> orders) {
    }

    public OrderManagerPagerAdapter(OrderManagerFragment fragment, String[] titles,
                                    List<Order> orders) {
        this.fragment = fragment;
        this.titles = titles;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // The page count comes from titles alone; a null array means no pages, and the order list
        // plays no part in it.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.item_prv_order, null, false);
            holder = new ViewHolder(convertView);
            // Storing the holder as the view's tag lets a later call with this view as convertView
            // fetch it without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            currentHolder = holder;
        }
        bindItem(position, holder);
        return convertView;
    }

    private void bindItem(int position, ViewHolder holder) {
        // A layout manager can serve only one RecyclerView, so every bind creates its own instead
        // of sharing one across pages.
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
        RecyclerView contentView = holder.prvOrders.getRefreshableView();
        contentView.setLayoutManager(layoutManager);
        if (adapter == null) {
        }
        contentView.setAdapter(adapter);
        // Setting the listener again on a reused page replaces the earlier one instead of adding
        // another.
        holder.prvOrders.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
    }

    /**
     * A plain holder, not a RecyclerView one; it lives in the page view's tag and only wraps the
     * bound list.
     */
    static class ViewHolder {
        @BindView(R.id.prv_orders)
        PullToRefreshRecyclerView prvOrders;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
