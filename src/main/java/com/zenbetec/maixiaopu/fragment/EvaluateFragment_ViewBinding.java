/*
 * Binds EvaluateFragment's annotated view fields by looking each id up in the given root view. A
 * missing view or one of the wrong type fails with the quoted field name. unbind clears the same
 * fields and may run only once, and each id here must match the fragment's @BindView annotations.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.view.MyRecycleView;

public class EvaluateFragment_ViewBinding implements Unbinder {
  private EvaluateFragment target;

  @UiThread
  public EvaluateFragment_ViewBinding(EvaluateFragment target, View source) {
    this.target = target;

    target.mCivShopImg = Utils.findRequiredViewAsType(source, R.id.civ_shop_img, "field 'mCivShopImg'", ImageView.class);
    target.mTvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'mTvShopName'", TextView.class);
    target.mRvEvaluate = Utils.findRequiredViewAsType(source, R.id.rv_evaluate, "field 'mRvEvaluate'", MyRecycleView.class);
    target.mTvCommit = Utils.findRequiredViewAsType(source, R.id.tv_commit, "field 'mTvCommit'", Button.class);
    target.mBtnEvaluated = Utils.findRequiredViewAsType(source, R.id.btn_evaluated, "field 'mBtnEvaluated'", Button.class);
    target.mRlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'mRlContainer'", RelativeLayout.class);
    target.mRlPb = Utils.findRequiredViewAsType(source, R.id.rl_pb_form, "field 'mRlPb'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaluateFragment target = this.target;
    // target also serves as the bound flag. Nulling it before clearing the fields makes a repeated
    // unbind fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; cartList, adapter, rootView and the fragment's other state
    // are left untouched.
    target.mCivShopImg = null;
    target.mTvShopName = null;
    target.mRvEvaluate = null;
    target.mTvCommit = null;
    target.mBtnEvaluated = null;
    target.mRlContainer = null;
    target.mRlPb = null;
  }
}
