/*
 * Assigns the amount text, bonus text, selection mark and clickable frame of a recharge row to
 * RechargeAdapter.ViewHolder, looking each up by id in the row's root. unbind nulls those fields
 * and drops the held holder. The frame must stay a FrameLayout and the mark an ImageView, or
 * lookup fails when the row is created.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class RechargeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RechargeAdapter.ViewHolder target;

    @UiThread
    public RechargeAdapter$ViewHolder_ViewBinding(RechargeAdapter.ViewHolder target,
            View source) {
        this.target = target;

        target.mTvRechargeAmount = Utils.findRequiredViewAsType(source, R.id.tv_recharge_amount, "field 'mTvRechargeAmount'", TextView.class);
        target.mTvGiveMoney = Utils.findRequiredViewAsType(source, R.id.tv_give_money, "field 'mTvGiveMoney'", TextView.class);
        target.mIvRechargeSelect = Utils.findRequiredViewAsType(source, R.id.iv_recharge_select, "field 'mIvRechargeSelect'", ImageView.class);
        // The frame is the view the adapter attaches the click handler to and paints for
        // selection.
        target.mFlRecharge = Utils.findRequiredViewAsType(source, R.id.fl_recharge, "field 'mFlRecharge'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeAdapter.ViewHolder target = this.target;
        // Calling unbind a second time throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvRechargeAmount = null;
        target.mTvGiveMoney = null;
        target.mIvRechargeSelect = null;
        target.mFlRecharge = null;
    }
}
