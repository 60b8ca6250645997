/*
 * Lists an order's carts as rows of name, quantity and price text. When a cart carries a Good, the
 * name and original price come from that Good; otherwise they come from the cart's own fields. The
 * quantity always comes from the cart.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.Good;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.List;

public class OrderGoodListAdapter extends RecyclerView.Adapter<OrderGoodListAdapter.OrderGoodListViewHolder> {

    private Context context;
    private List<Cart> carts;

    public OrderGoodListAdapter(Context context, List<Cart> carts){
        this.context=context;
        this.carts=carts;
    }

    @Override
    public OrderGoodListViewHolder onCreateViewHolder(ViewGroup viewGroup ,int type){
        // Inflated without a parent, so the layout parameters on the XML root of the item layout
        // are not applied.
        View view= LayoutInflater.from(context).inflate(R.layout.item_order_good,null,false);
        return new OrderGoodListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderGoodListViewHolder viewHolder ,int position){
        Cart cart = carts.get(position);
        // A null entry is skipped, and its row is left unfilled.
        if (cart!=null){
            Good good = cart.getGoods();
            viewHolder.goodsName.setText(good == null ?cart.getGoodsName():cart.getGoods().getGoodsName());
            viewHolder.goodsNum.setText(String.format("x %1$s",String.valueOf(cart.getNum())));
            // The price is the formatted original price after "¥" with no space, taken from the
            // Good when one is present.
            viewHolder.goodsPrice.setText(good == null ? String.format("¥%1$s", FormatUtils.formatPrice(String.valueOf(cart.getOriginalPrice())))
                    :String.format("¥%1$s",FormatUtils.formatPrice(String.valueOf(cart.getGoods().getOriginalPrice()))));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return carts ==null?0: carts.size();
    }


    class OrderGoodListViewHolder extends RecyclerView.ViewHolder{
        TextView goodsName;
        TextView goodsNum;
        TextView goodsPrice;

        public OrderGoodListViewHolder(View view){
            super(view);
            goodsName=view.findViewById(R.id.tv_good_name);
            goodsNum=view.findViewById(R.id.tv_good_num);
            goodsPrice=view.findViewById(R.id.tv_good_price);
        }
    }
}
