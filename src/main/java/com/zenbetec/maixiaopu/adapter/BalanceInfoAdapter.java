/*
 * Lists balance-change records in a RecyclerView, one row per BalanceInfo. Each row shows the
 * ending balance, the pay time, the note and the amount of the change. The sign and colour of that
 * amount come from the record's direction code. The list given to the constructor is kept as a
 * reference and read each time a row is bound.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.BalanceInfo;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.List;

public class BalanceInfoAdapter extends RecyclerView.Adapter{
    private List<BalanceInfo> balances;
    private Context context;
    /**
     * Not static, so each holder keeps a reference to its adapter. ButterKnife fills its fields
     * through the matching binding class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_balance_reason)
        TextView tvBalanceReason;

        @BindView(R.id.tv_balance)
        TextView tvBalance;

        @BindView(R.id.tv_balance_change)
        TextView tvBalanceChange;

        @BindView(R.id.tv_date)
        TextView tvDate;

        @BindView(R.id.tv_order_code)
        TextView tvOrderCode;


        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BalanceInfoAdapter(Context context, List<BalanceInfo> balances){
        this.context = context;
        this.balances = balances;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false, so the RecyclerView adds the row itself.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_balance_info, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        BalanceInfo balanceInfo=balances.get(position);
        // A null entry leaves the views as the recycled row last showed them.
        if (balanceInfo!=null){
            holder.tvBalance.setText(String.format("余额%1$s元",FormatUtils.formatMoney(String.valueOf(balanceInfo.getEndBalance()))));
            holder.tvDate.setText(FormatUtils.formatDate(balanceInfo.getPayTime()));
            holder.tvBalanceReason.setText(balanceInfo.getNote());
            String balanceType= balanceInfo.getDir();
            // Direction "0" shows a plus sign in the red order colour. Any other non-empty value
            // shows a minus sign in the app bar colour, and an empty or null direction shows the
            // amount unsigned in the app bar colour. For example, direction "0" with balance 5
            // shows "+¥" followed by FormatUtils.formatMoney of "5".
            if (!TextUtils.isEmpty(balanceType)){
                holder.tvBalanceChange.setText(balanceType.equals("0")? String.format("+¥%1$s",FormatUtils.formatMoney(String.valueOf(balanceInfo.getBalance()))): String.format("-¥%1$s",FormatUtils.formatMoney(String.valueOf(balanceInfo.getBalance()))));
                holder.tvBalanceChange.setTextColor(balanceType.equals("0")? context.getResources().getColor(R.color.red_order_confirm):context.getResources().getColor(R.color.color_app_bar));
            }else {
                holder.tvBalanceChange.setText(String.format("¥%1$s",FormatUtils.formatMoney(String.valueOf(balanceInfo.getBalance()))));
                holder.tvBalanceChange.setTextColor(context.getResources().getColor(R.color.color_app_bar));
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return balances == null? 0 :balances.size();
    }
}
