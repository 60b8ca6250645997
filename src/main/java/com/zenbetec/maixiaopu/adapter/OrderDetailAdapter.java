/*
 * Lists the carts of an order. Carts with promotion type Cart.PROP_TYPE_GROUP are drawn as a
 * header with a nested GroupGoodsAdapter list, and every other cart as a single goods row.
 * getItemViewType and onBindViewHolder both branch on the same promotion-type test, which keeps
 * each layout matched with its bind path. Each bind of a group row creates a new vertical
 * LinearLayoutManager and nested adapter from that cart's goods list.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.OrderDetailViewHolder> {
    private Context context;
    private List<Cart> carts;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_GROUP = 2;
    /**
     * Holds the nested adapter from the most recent group bind; each group bind replaces it.
     */
    private GroupGoodsAdapter goodsAdapter;

    public OrderDetailAdapter(Context context , List<Cart> carts){
        this.context=context;
        this.carts=carts;
    }

    @Override
    public OrderDetailViewHolder onCreateViewHolder(ViewGroup viewGroup , int type){
        View view = null;
        if (type == TYPE_ITEM){
            // Inflated without a parent, so the layout parameters on the XML root of the item
            // layout are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_order_detail,null,false);
        }else {
            view= LayoutInflater.from(context).inflate(R.layout.item_order_group_detail,null,false);
        }
        return new OrderDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderDetailViewHolder viewHolder ,int position){
        Cart cart=carts.get(position);
        // promotion type 9: grouped goods shown as a nested list
        if (cart.getPromotionType().intValue() == Cart.PROP_TYPE_GROUP){
            viewHolder.activityName.setText(cart.getPromotionAlias());
            // The group's quantity is shown as 数量：N.
            viewHolder.groupGoodNum.setText(String.format("数量：%1$s",cart.getNum()));
            LinearLayoutManager manager=new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
            viewHolder.goodsList.setLayoutManager(manager);
            goodsAdapter = new GroupGoodsAdapter(context,cart.getGoodsList());
            viewHolder.goodsList.setAdapter(goodsAdapter);
        }else {
            viewHolder.lineView.setVisibility(position==carts.size()-1?View.GONE:View.VISIBLE);
            viewHolder.goodsName.setText(cart.getGoodsName());
            viewHolder.goodsPrice.setText(String.format("¥ %1$s", FormatUtils.formatPrice(String.valueOf(cart.getOriginalPrice()))));
            // A single goods row shows its quantity as "x N" and its formatted original price
            // after "¥ ".
            viewHolder.goodsNum.setText(String.format("x %1$s",cart.getNum()));
            String imagePath=cart.getImagePath();
            if (!TextUtils.isEmpty(imagePath)) {
                com.bumptech.glide.Glide.with(context).load(imagePath).into(viewHolder.goodsImage);
            }else {
                viewHolder.goodsImage.setImageResource(R.drawable.ic_load_file);
            }
        }
        // Runs after either branch, so group rows and goods rows alike hide the divider on the
        // last position and show it everywhere else.
        viewHolder.lineView.setVisibility(position!=carts.size()-1?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemViewType(int position){
        // The Integer promotion type is unboxed with intValue and compared with the same constant
        // that onBindViewHolder uses.
        return carts.get(position).getPromotionType().intValue()==Cart.PROP_TYPE_GROUP?TYPE_GROUP:TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return carts==null?0:carts.size();
    }

    /**
     * One holder class serves both layouts; each bind path fills only its own views plus lineView.
     */
    class OrderDetailViewHolder extends RecyclerView.ViewHolder{
        ImageView goodsImage;
        TextView goodsName;
        TextView goodsPrice;
        TextView goodsNum;
        TextView groupGoodNum;
        TextView activityName;

        RecyclerView goodsList;
        TextView lineView;

        OrderDetailViewHolder(View view){
            super(view);
            goodsImage=view.findViewById(R.id.iv_good_img);
            goodsName=view.findViewById(R.id.tv_good_name);
            goodsNum=view.findViewById(R.id.tv_goods_num);
            groupGoodNum=view.findViewById(R.id.tv_group_good_num);
            activityName=view.findViewById(R.id.tv_activity_name);
            groupGoodNum=view.findViewById(R.id.tv_group_good_num);
            goodsPrice=view.findViewById(R.id.tv_good_price);
            goodsList=view.findViewById(R.id.rv_order_good);
            lineView=view.findViewById(R.id.tv_line);
        }
    }
}
