/*
 * Binds the five text views of a balance row onto a BalanceInfoAdapter.ViewHolder and later clears
 * them. The constructor finds each id in the row view and fails if the id is missing or the view
 * is not a TextView. unbind nulls the same fields and can run only once, because a second call
 * finds no target and throws.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class BalanceInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BalanceInfoAdapter.ViewHolder target;

  @UiThread
  public BalanceInfoAdapter$ViewHolder_ViewBinding(BalanceInfoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name appears in the error message when this id is absent from the row.
    target.tvBalanceReason = Utils.findRequiredViewAsType(source, R.id.tv_balance_reason, "field 'tvBalanceReason'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.tvBalanceChange = Utils.findRequiredViewAsType(source, R.id.tv_balance_change, "field 'tvBalanceChange'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvOrderCode = Utils.findRequiredViewAsType(source, R.id.tv_order_code, "field 'tvOrderCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BalanceInfoAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBalanceReason = null;
    target.tvBalance = null;
    target.tvBalanceChange = null;
    target.tvDate = null;
    target.tvOrderCode = null;
  }
}
