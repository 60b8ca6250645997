/*
 * Lists recharge options and keeps at most one of them marked as selected. Selection is tracked by
 * position in a SparseBooleanArray. selectItem, clearSelection and the row click handler update it
 * and then ask the RecyclerView to rebind every row. onBindViewHolder reads it to choose the row's
 * background, text colours and check mark. A click notifies the optional listener first and then
 * moves the selection to the clicked row.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.RechargeMoney;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> {
    private Context context;
    private List<RechargeMoney> rechargeMoneys;
    /**
     * Keys are adapter positions, and a missing key reads as unselected. Keys, once added, are
     * kept with the value false rather than removed.
     */
    private SparseBooleanArray selectedItems;

    public RechargeAdapter(Context context, List<RechargeMoney> rechargeMoneys) {
        this.context = context;
        this.rechargeMoneys = rechargeMoneys;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public RechargeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recharge_money, parent, false);
        return new ViewHolder(view);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 选中某一个Item
     */
    public void selectItem(int position) {

        // The chosen key is set first, so the loop sees it and skips it while turning every other
        // key false. E.g. with key 2 true, selectItem(5) leaves 2 false and 5 true.
        selectedItems.put(position, true);
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (key != position) {
                selectedItems.put(key, false);
            }
        }
        // A full refresh is needed because the previously selected row, wherever it sits, must be
        // redrawn as unselected.
        notifyDataSetChanged();
    }

    /**
     * 判断是否有Item被选中
     */
    public boolean hasSelection() {
        boolean hasSelected = false;
        // Stops at the first true value. A map with no entries, or with only false ones, reports
        // no selection.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    /**
     * 把选中清除
     */
    public void clearSelection() {
        // Overwriting existing keys keeps the map's indices stable during the loop. The map does
        // not shrink, so the keys stay with false values.
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            selectedItems.put(key, false);
        }
        notifyDataSetChanged();
    }

    /**
     * 赋值
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        RechargeMoney rechargeMoney = rechargeMoneys.get(position);
        // The recharge amount gets a 元 suffix and the bonus a 赠 prefix as well, e.g. amounts
        // formatted as 100 and 20 show 100元 and 赠20元.
        holder.mTvRechargeAmount.setText(String.format("%1$s元",
                FormatUtils.formatPrice(rechargeMoney.getRechargeAmount() + "")));
        holder.mTvGiveMoney.setText(String.format("赠%1$s元",
                FormatUtils.formatPrice(rechargeMoney.getPresentAmount() + "")));

        // Both branches set the background, both text colours and the mark's visibility, so a
        // recycled holder carries nothing over from its last position.
        if (selectedItems.get(position, false)) {
            //当前Item选中
            holder.mFlRecharge.setBackgroundDrawable(context.getResources().getDrawable(R
                    .drawable.shape_item_recharge_select));
            holder.mTvRechargeAmount.setTextColor(context.getResources().getColor(R.color
                    .gray_good_name2));
            holder.mTvGiveMoney.setTextColor(context.getResources().getColor(R.color
                    .gray_good_name2));
            holder.mIvRechargeSelect.setVisibility(View.VISIBLE);
        } else {
            //没选中
            holder.mFlRecharge.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.shape_item_recharge));
            holder.mTvRechargeAmount.setTextColor(context.getResources().getColor(R.color
                    .gray_good_name));
            holder.mTvGiveMoney.setTextColor(context.getResources().getColor(R.color.red_price));
            holder.mIvRechargeSelect.setVisibility(View.GONE);
        }

        // The handler captures the position as it was bound. The listener runs before the
        // selection changes, so inside onItemClick, hasSelection and the drawn rows still reflect
        // the previous choice.
        holder.mFlRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
                //因为Item如果选中的话无论何时都是把他set一下,变成true
                selectedItems.put(position, true);
                //只有一个Item被选中的时候,剩下的item都应该是没选中
                for (int i = 0; i < selectedItems.size(); i++) {
                    int key = selectedItems.keyAt(i);
                    if (key != position) {
                        selectedItems.put(key, false);
                    }
                }
                // Every row is rebound so both the old and the new selection are redrawn.
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return rechargeMoneys == null ? 0 : rechargeMoneys.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_recharge_amount)
        TextView mTvRechargeAmount;
        @BindView(R.id.tv_give_money)
        TextView mTvGiveMoney;
        @BindView(R.id.iv_recharge_select)
        ImageView mIvRechargeSelect;
        @BindView(R.id.fl_recharge)
        FrameLayout mFlRecharge;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the tapped frame view and the position its row was bound to.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
