/*
 * Shows an order's carts as a strip of goods images only, one Cart per cell. Each image is loaded
 * with Glide, with a local placeholder drawable shown while it loads.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.bean.Cart;

import java.util.List;

public class OrderGoodsImageAdapter extends RecyclerView.Adapter<OrderGoodsImageAdapter.OrderGoodsViewHolder> {
    private Context context;
    private MainActivity activity;
    private List<Cart> carts;
    private String label;
    public OrderGoodsImageAdapter(Context context, MainActivity activity, List<Cart> carts, String label){
        this.context=context;
        this.carts=carts;
        this.label=label;
        this.activity = activity;
    }

    @Override
    public OrderGoodsViewHolder onCreateViewHolder(ViewGroup viewGroup , int type){
        // Inflated without a parent, so the layout parameters on the XML root of the item layout
        // are not applied.
        View view= LayoutInflater.from(context).inflate(R.layout.item_order_goods,null,false);
        return new OrderGoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderGoodsViewHolder viewHolder , int position){
        String imagePath = carts.get(position).getImagePath();
        // The path goes straight to Glide without an empty check, and the placeholder covers the
        // cell until the load finishes.
        com.bumptech.glide.Glide.with(context).load(imagePath).placeholder(R.drawable.ic_load_file).into(viewHolder.goodsImage);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return carts==null?0:carts.size();
    }


    class OrderGoodsViewHolder extends RecyclerView.ViewHolder{
        ImageView goodsImage;

        public OrderGoodsViewHolder(View view){
            super(view);
            goodsImage=view.findViewById(R.id.iv_order_good);
        }
    }
}
