/*
 * Shows growth-value records in a RecyclerView, one row per GrowthInfo. onCreateViewHolder
 * inflates the row layout and lets ButterKnife fill the holder's views. onBindViewHolder then
 * writes the amount, the formatted creation time and a reason into those views. The constructor
 * stores the list reference it is given, so a caller that changes that list must notify the
 * adapter itself.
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
import com.zenbetec.maixiaopu.model.bean.GrowthInfo;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.List;

public class GrowthInfoAdapter extends RecyclerView.Adapter<GrowthInfoAdapter.ViewHolder> {
    private Context context;
    private List<GrowthInfo> growthInfos;

    public GrowthInfoAdapter(Context context, List<GrowthInfo> growthInfos) {
        this.context = context;
        this.growthInfos = growthInfos;
    }

    @Override
    public GrowthInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_growth_info, null, false);
        return new ViewHolder(view);
    }

    /**
     * 赋值
     */
    @Override
    public void onBindViewHolder(GrowthInfoAdapter.ViewHolder holder, int position) {
        // A null entry skips binding entirely, so a recycled holder keeps whatever text it showed
        // for its previous position.
        GrowthInfo growthInfo = growthInfos.get(position);
        if (growthInfo != null) {
            // The empirical value is printed after a fixed prefix, e.g. 15 becomes 成长值+15.
            holder.tvGrowthValue.setText(String.format("成长值+%1$s", String.valueOf(growthInfo.getEmpirical())));
            holder.tvDate.setText(FormatUtils.formatDate(growthInfo.getCreateTime()));
            String note = growthInfo.getNote();
            // A null or empty note falls back to a fixed default reason, so every non-null entry
            // sets the reason view.
            if (!TextUtils.isEmpty(note)){
                holder.tvGrowthReason.setText(note);
            }else {
                holder.tvGrowthReason.setText("赠送成长值");
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return growthInfos == null ? 0 : growthInfos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_growth_reason)
        TextView tvGrowthReason;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_growth_value)
        TextView tvGrowthValue;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
