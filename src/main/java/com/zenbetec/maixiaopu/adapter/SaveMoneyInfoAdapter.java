/*
 * Lists money-saving items as rows of a name and a price followed by the yuan sign. There is a
 * single view type, with public createHolder and bindHolder that the RecyclerView callbacks
 * delegate to.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.SaveMoneyInfoItem;

import java.util.List;

public class SaveMoneyInfoAdapter extends RecyclerView.Adapter<SaveMoneyInfoAdapter.SaveMoneyInfoViewHolder> {

    private Context context;
    private List<SaveMoneyInfoItem> items;

    public SaveMoneyInfoAdapter(Context context, List<SaveMoneyInfoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SaveMoneyInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SaveMoneyInfoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_save_money_info, parent, false);
        return new SaveMoneyInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SaveMoneyInfoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SaveMoneyInfoViewHolder holder, int position) {
        SaveMoneyInfoItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // Turns the price into text and appends 元; a price of 12.5 shows as "12.5元".
        holder.priceView.setText(String.format("%1$s元", String.valueOf(item.getPrice())));
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters there is no null check, so items must be a non-null list.
        return items.size();
    }

    class SaveMoneyInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;

        public SaveMoneyInfoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
