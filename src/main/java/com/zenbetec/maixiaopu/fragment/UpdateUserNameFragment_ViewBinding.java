/*
 * Implements ButterKnife's Unbinder for UpdateUserNameFragment. The constructor assigns the name
 * input and confirm button from the layout, and unbind clears both fields so the fragment stops
 * referencing the old views.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class UpdateUserNameFragment_ViewBinding implements Unbinder {
    private UpdateUserNameFragment target;

    @UiThread
    public UpdateUserNameFragment_ViewBinding(UpdateUserNameFragment target, View source) {
        this.target = target;

        // A missing id, or a view of another type, throws here with the field's name.
        target.etUpdateName = Utils.findRequiredViewAsType(source, R.id.et_update_name, "field 'etUpdateName'", EditText.class);
        target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdateUserNameFragment target = this.target;
        // Target is set to null before the fields are cleared, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etUpdateName = null;
        target.tvConfirm = null;
    }
}
