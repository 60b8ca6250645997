/*
 * Lists shops for selection, showing each shop's name and address in a row. A tap on a row is
 * reported to a ShopItemClickListener together with the row position. The listener is read when
 * the tap happens, so it may be set after binding; until then taps are ignored.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Shop;

import java.util.List;

public class ShopSelectAdapter extends RecyclerView.Adapter<ShopSelectAdapter.ShopViewHolder> {
    private Context context;
    private List<Shop> shops;
    public ShopItemClickListener listener;

    public ShopSelectAdapter(Context context ,List<Shop> shops){
        this.context=context;
        this.shops=shops;
    }

    public void setListener(ShopItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup viewGroup ,int type){
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_shop,viewGroup,false);
        return new ShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopViewHolder viewHolder , final int position) {
        Shop shop = shops.get(position);
        viewHolder.nameText.setText(shop.getShopName());
        viewHolder.addressText.setText(shop.getAddress());
        // A new click listener is attached on every bind and captures this bind's position, which
        // indexes shops.
        viewHolder.shopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(view,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so shops must be non-null before the list is first laid
        // out.
        return shops.size();
    }


    class ShopViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView addressText;
        LinearLayout shopContainer;

        public ShopViewHolder(View view){
            super(view);
            nameText=view.findViewById(R.id.tv_shop_name);
            addressText=view.findViewById(R.id.tv_address);
            shopContainer=view.findViewById(R.id.ll_shop);
        }
    }

    /**
     * Receives the tapped row view and the index of the chosen shop in the list.
     */
    public interface ShopItemClickListener{
        void onItemClick(View view , int position);
    }
}
