/*
 * Wires each of InvoiceFragment's sixteen view fields to the view with the matching id in the
 * inflated layout, and clears them again on unbind. The constructor assigns directly into the
 * fragment's package-visible fields, which is why those fields cannot be private. ButterKnife.bind
 * returns this object as the fragment's Unbinder, and onDestroyView calls unbind on it.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class InvoiceFragment_ViewBinding implements Unbinder {
  private InvoiceFragment target;

  @UiThread
  public InvoiceFragment_ViewBinding(InvoiceFragment target, View source) {
    // Kept so unbind can reach the fragment's fields later; setting it to null marks the binding
    // as spent.
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent from source or its
    // view is not of the given class. A layout change that drops or retypes a view therefore shows
    // up at bind time, not as a later null or cast error.
    target.mTvInvoiceTitle = Utils.findRequiredViewAsType(source, R.id.tv_invoice_title, "field 'mTvInvoiceTitle'", TextView.class);
    target.mEtInvoiceTitle = Utils.findRequiredViewAsType(source, R.id.et_invoice_title, "field 'mEtInvoiceTitle'", EditText.class);
    target.mIvTitleDelete = Utils.findRequiredViewAsType(source, R.id.iv_title_delete, "field 'mIvTitleDelete'", ImageButton.class);
    target.mTvInvoiceInfoValue = Utils.findRequiredViewAsType(source, R.id.tv_invoice_info_value, "field 'mTvInvoiceInfoValue'", TextView.class);
    target.mIvExpand = Utils.findRequiredViewAsType(source, R.id.iv_expand, "field 'mIvExpand'", ImageView.class);
    target.mLlContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mLlContainer'", LinearLayout.class);
    target.mEtConstructName = Utils.findRequiredViewAsType(source, R.id.et_construct_name, "field 'mEtConstructName'", EditText.class);
    target.mIvNameDelete = Utils.findRequiredViewAsType(source, R.id.iv_name_delete, "field 'mIvNameDelete'", ImageButton.class);
    target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
    target.mIvMobileDelete = Utils.findRequiredViewAsType(source, R.id.iv_mobile_delete, "field 'mIvMobileDelete'", ImageButton.class);
    target.mTvBaihuo = Utils.findRequiredViewAsType(source, R.id.tv_baihuo, "field 'mTvBaihuo'", TextView.class);
    target.mTv3c = Utils.findRequiredViewAsType(source, R.id.tv_3c, "field 'mTv3c'", TextView.class);
    target.mTvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTvMobile'", TextView.class);
    target.mRlInvoiceInfo = Utils.findRequiredViewAsType(source, R.id.rl_invoice_info, "field 'mRlInvoiceInfo'", RelativeLayout.class);
    target.mTvCanDo = Utils.findRequiredViewAsType(source, R.id.tv_can_do, "field 'mTvCanDo'", TextView.class);
    target.mTvCantDo = Utils.findRequiredViewAsType(source, R.id.tv_cant_do, "field 'mTvCantDo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoiceFragment target = this.target;
    // A second call finds target already null and throws, so unbind must run exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the old view tree. After
    // onDestroyView, any use of these fields throws NullPointerException until onCreateView binds
    // them again.
    target.mTvInvoiceTitle = null;
    target.mEtInvoiceTitle = null;
    target.mIvTitleDelete = null;
    target.mTvInvoiceInfoValue = null;
    target.mIvExpand = null;
    target.mLlContainer = null;
    target.mEtConstructName = null;
    target.mIvNameDelete = null;
    target.mEtMobile = null;
    target.mIvMobileDelete = null;
    target.mTvBaihuo = null;
    target.mTv3c = null;
    target.mTvMobile = null;
    target.mRlInvoiceInfo = null;
    target.mTvCanDo = null;
    target.mTvCantDo = null;
  }
}
