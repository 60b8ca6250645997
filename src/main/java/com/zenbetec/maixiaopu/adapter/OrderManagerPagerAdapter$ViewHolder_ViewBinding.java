/*
 * Binds the pull-to-refresh order list of a pager page to OrderManagerPagerAdapter.ViewHolder and
 * clears it again on unbind.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.R;

public class OrderManagerPagerAdapter$ViewHolder_ViewBinding implements Unbinder {
    private OrderManagerPagerAdapter.ViewHolder target;

    @UiThread
    public OrderManagerPagerAdapter$ViewHolder_ViewBinding(OrderManagerPagerAdapter.ViewHolder target,
            View source) {
        this.target = target;

        // The view with this id must be a PullToRefreshRecyclerView, or binding fails when the
        // page view is inflated.
        target.prvOrders = Utils.findRequiredViewAsType(source, R.id.prv_orders, "field 'prvOrders'", PullToRefreshRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderManagerPagerAdapter.ViewHolder target = this.target;
        // Unbinding twice throws, since the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.prvOrders = null;
    }
}
