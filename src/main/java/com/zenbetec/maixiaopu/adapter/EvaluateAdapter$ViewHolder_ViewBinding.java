/*
 * Binds the eight views of an evaluation row onto an EvaluateAdapter.ViewHolder and later releases
 * them. The constructor finds each id in the row view and casts the view to the declared type,
 * failing when an id is missing or the view has another type. unbind clears the target first, so a
 * second call throws, and then nulls every field.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class EvaluateAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind and is null afterwards.
   */
  private EvaluateAdapter.ViewHolder target;

  @UiThread
  public EvaluateAdapter$ViewHolder_ViewBinding(EvaluateAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mTvGreat = Utils.findRequiredViewAsType(source, R.id.tv_great, "field 'mTvGreat'", RadioButton.class);
    target.mIvZan = Utils.findRequiredViewAsType(source, R.id.iv_zan, "field 'mIvZan'", ImageButton.class);
    target.mTvNegative = Utils.findRequiredViewAsType(source, R.id.tv_negative, "field 'mTvNegative'", RadioButton.class);
    target.mIvNotZan = Utils.findRequiredViewAsType(source, R.id.iv_not_zan, "field 'mIvNotZan'", ImageButton.class);
    // The view with id rg_evaluate is bound as a LinearLayout, to match the field type in the
    // holder.
    target.mRgEvaluate = Utils.findRequiredViewAsType(source, R.id.rg_evaluate, "field 'mRgEvaluate'", LinearLayout.class);
    target.mEtEvaluate = Utils.findRequiredViewAsType(source, R.id.et_evaluate, "field 'mEtEvaluate'", EditText.class);
    target.mTvGoodName = Utils.findRequiredViewAsType(source, R.id.tv_good_name, "field 'mTvGoodName'", TextView.class);
    target.mTvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'mTvEvaluate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaluateAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvGreat = null;
    target.mIvZan = null;
    target.mTvNegative = null;
    target.mIvNotZan = null;
    target.mRgEvaluate = null;
    target.mEtEvaluate = null;
    target.mTvGoodName = null;
    target.mTvEvaluate = null;
  }
}
