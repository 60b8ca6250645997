/*
 * Fills NoReveiveCouponAdapter.ViewHolder with the five views of a coupon row, found by id in the
 * row's root, and clears them and the held holder on unbind. The background container must be a
 * LinearLayout and the others TextViews, or lookup fails when the row is created.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class NoReveiveCouponAdapter$ViewHolder_ViewBinding implements Unbinder {
    private NoReveiveCouponAdapter.ViewHolder target;

    @UiThread
    public NoReveiveCouponAdapter$ViewHolder_ViewBinding(NoReveiveCouponAdapter.ViewHolder target,
            View source) {
        this.target = target;

        // The quoted field description is what the lookup's error message names when an id is
        // missing from the layout.
        target.tvRenminbi = Utils.findRequiredViewAsType(source, R.id.tv_renminbi, "field 'tvRenminbi'", TextView.class);
        target.tvCouponPrice = Utils.findRequiredViewAsType(source, R.id.tv_coupon_price, "field 'tvCouponPrice'", TextView.class);
        target.tvDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'tvDiscountPrice'", TextView.class);
        target.llCouponBg = Utils.findRequiredViewAsType(source, R.id.ll_coupon_bg, "field 'llCouponBg'", LinearLayout.class);
        target.tvCouponName = Utils.findRequiredViewAsType(source, R.id.tv_coupon_name, "field 'tvCouponName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NoReveiveCouponAdapter.ViewHolder target = this.target;
        // A repeated unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRenminbi = null;
        target.tvCouponPrice = null;
        target.tvDiscountPrice = null;
        target.llCouponBg = null;
        target.tvCouponName = null;
    }
}
