/*
 * Connects the three text views of a growth-record row to the fields of
 * GrowthInfoAdapter.ViewHolder and later detaches them. The constructor looks each view up by id
 * in the row's root view and assigns it; unbind clears those fields and the stored holder.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class GrowthInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
    private GrowthInfoAdapter.ViewHolder target;

    @UiThread
    public GrowthInfoAdapter$ViewHolder_ViewBinding(GrowthInfoAdapter.ViewHolder target,
            View source) {
        this.target = target;

        // Each lookup needs the id to exist in the row layout as a TextView, so dropping or
        // retyping one of these views makes binding fail when the row is created.
        target.tvGrowthReason = Utils.findRequiredViewAsType(source, R.id.tv_growth_reason, "field 'tvGrowthReason'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvGrowthValue = Utils.findRequiredViewAsType(source, R.id.tv_growth_value, "field 'tvGrowthValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GrowthInfoAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvGrowthReason = null;
        target.tvDate = null;
        target.tvGrowthValue = null;
    }
}
