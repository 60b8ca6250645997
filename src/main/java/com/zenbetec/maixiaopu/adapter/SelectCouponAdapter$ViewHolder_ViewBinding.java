/*
 * Binds the views of one SelectCouponAdapter.ViewHolder for ButterKnife. The constructor looks up
 * each id in the row view and assigns it to the matching holder field, and unbind sets those
 * fields back to null. findRequiredViewAsType fails with a message naming the field if an id is
 * missing or the view has a different class, so item_select_coupon and the holder's annotations
 * must stay in step. unbind works once; a second call throws IllegalStateException.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class SelectCouponAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SelectCouponAdapter.ViewHolder target;

    @UiThread
    public SelectCouponAdapter$ViewHolder_ViewBinding(SelectCouponAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each description string is used only in the lookup error message, and it names the
        // holder field that this line fills.
        target.mTvBillPrice = Utils.findRequiredViewAsType(source, R.id.tv_bill_price, "field 'mTvBillPrice'", TextView.class);
        target.mTvCouponName = Utils.findRequiredViewAsType(source, R.id.tv_coupon_type, "field 'mTvCouponName'", TextView.class);
        target.mTvPresent = Utils.findRequiredViewAsType(source, R.id.tv_present_price, "field 'mTvPresent'", TextView.class);
        target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_deadline, "field 'mTvDate'", TextView.class);
        target.mTvCouponInfo = Utils.findRequiredViewAsType(source, R.id.tv_coupon_info, "field 'mTvCouponInfo'", TextView.class);
        // The class given here is checked when the view is looked up. If the view type changes in
        // the layout, the holder field type and this line must change with it.
        target.mRlCoupon = Utils.findRequiredViewAsType(source, R.id.rl_my_coupon, "field 'mRlCoupon'", FrameLayout.class);
        target.mRlCouponBg = Utils.findRequiredViewAsType(source, R.id.rl_coupon_bg, "field 'mRlCouponBg'", RelativeLayout.class);
        target.mCbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'mCbSelect'", CheckBox.class);
        target.mTvRenminbi = Utils.findRequiredViewAsType(source, R.id.tv_renminbi, "field 'mTvRenminbi'", TextView.class);
        target.mIvManjian = Utils.findRequiredViewAsType(source, R.id.iv_type_manjian, "field 'mIvManjian'", ImageView.class);
        target.mIvMoney = Utils.findRequiredViewAsType(source, R.id.iv_type_money, "field 'mIvMoney'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCouponAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target first means any later call to unbind hits the exception above.
            this.target = null;

            // Setting each field to null drops the holder's references to the row's views.
            target.mTvBillPrice = null;
            target.mTvCouponName = null;
            target.mTvPresent = null;
            target.mTvDate = null;
            target.mTvCouponInfo = null;
            target.mRlCoupon = null;
            target.mRlCouponBg = null;
            target.mCbSelect = null;
            target.mTvRenminbi = null;
            target.mIvManjian = null;
            target.mIvMoney = null;
        }
    }
}
