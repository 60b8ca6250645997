/*
 * Lists member privileges, one row type, each row showing a title, a description and an image that
 * Glide loads from the privilege's image source. Creation and binding go through public
 * createHolder and bindHolder, which the RecyclerView callbacks delegate to.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Privilege;

import java.util.List;

public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.PrivilegeViewHolder> {
    private Context context;
    private List<Privilege> privileges;

    public PrivilegeAdapter(Context context, List<Privilege> privileges) {
        this.context = context;
        this.privileges = privileges;
    }

    @Override
    public PrivilegeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public PrivilegeViewHolder createHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_maixiang_privilege, parent, false);
        return new PrivilegeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrivilegeViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    /**
     * Public entry point for binding; it only forwards to bindPrivilege.
     */
    public void bindHolder(PrivilegeViewHolder holder, int position){
        bindPrivilege(holder,position);
    }

    private void bindPrivilege(PrivilegeViewHolder holder, int position) {
        Privilege privilege = privileges.get(position);
        holder.nameView.setText(privilege.getTitle());
        holder.descView.setText(privilege.getDescription());
        // Glide loads the image asynchronously into the icon, tied to the context's lifecycle.
        com.bumptech.glide.Glide.with(context).load(privilege.getImage()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return privileges == null ? 0 : privileges.size();
    }

    class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView descView;

        public PrivilegeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_privilege);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_des);
        }
    }
}
