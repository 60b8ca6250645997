/*
 * Looks up the date, title, content and container views of a message row by id and assigns them to
 * MessageCenterAdapter.ViewHolder. unbind nulls those fields again and drops the stored holder.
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

public class MessageCenterAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MessageCenterAdapter.ViewHolder target;

    @UiThread
    public MessageCenterAdapter$ViewHolder_ViewBinding(MessageCenterAdapter.ViewHolder target,
            View source) {
        this.target = target;

        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        // The container is looked up as a LinearLayout, so changing its type in the row layout
        // makes binding fail at row creation.
        target.llMessageContainer = Utils.findRequiredViewAsType(source, R.id.ll_message_container, "field 'llMessageContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageCenterAdapter.ViewHolder target = this.target;
        // Throws on a second unbind, since the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDate = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.llMessageContainer = null;
    }
}
