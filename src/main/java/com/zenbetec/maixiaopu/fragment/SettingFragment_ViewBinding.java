/*
 * Implements ButterKnife's Unbinder for SettingFragment. The constructor looks up the seven
 * annotated views in the inflated layout and assigns them to the fragment's fields, and unbind
 * sets them back to null. SettingFragment gets an instance through ButterKnife.bind in bindViews
 * and calls unbind from onDestroyView.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    @UiThread
    public SettingFragment_ViewBinding(SettingFragment target, View source) {
        this.target = target;

        // Each lookup throws with the field's name if the id is missing or the view has another
        // type, so a layout change shows up at bind time.
        target.mRlBalancePwdSetting = Utils.findRequiredViewAsType(source, R.id.rl_balance_pwd_setting, "field 'mRlBalancePwdSetting'", RelativeLayout.class);
        target.mRlAboutUs = Utils.findRequiredViewAsType(source, R.id.rl_about_us, "field 'mRlAboutUs'", RelativeLayout.class);
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
        target.mRlCheckUpdate = Utils.findRequiredViewAsType(source, R.id.rl_check_update, "field 'mRlCheckUpdate'", RelativeLayout.class);
        target.mTvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'mTvCache'", TextView.class);
        target.mRlClearCache = Utils.findRequiredViewAsType(source, R.id.rl_clear_cache, "field 'mRlClearCache'", RelativeLayout.class);
        target.mTvOutLogin = Utils.findRequiredViewAsType(source, R.id.tv_out_login, "field 'mTvOutLogin'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingFragment target = this.target;
        // Target is cleared first, so a second unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRlBalancePwdSetting = null;
        target.mRlAboutUs = null;
        target.mTvVersion = null;
        target.mRlCheckUpdate = null;
        target.mTvCache = null;
        target.mRlClearCache = null;
        target.mTvOutLogin = null;
    }
}
