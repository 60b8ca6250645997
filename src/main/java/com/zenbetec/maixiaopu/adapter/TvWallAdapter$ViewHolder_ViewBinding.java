/*
 * Binds the one image view of a TvWallAdapter.ViewHolder for ButterKnife and sets it back to null
 * on unbind. A missing or wrongly typed iv_tv_wall fails when it is looked up, and a second unbind
 * throws IllegalStateException.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbetec.maixiaopu.R;

public class TvWallAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TvWallAdapter.ViewHolder target;

    @UiThread
    public TvWallAdapter$ViewHolder_ViewBinding(TvWallAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivTvWall = Utils.findRequiredViewAsType(source, R.id.iv_tv_wall, "field 'ivTvWall'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TvWallAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target first makes any repeated unbind fail with the exception above.
            this.target = null;

            target.ivTvWall = null;
        }
    }
}
