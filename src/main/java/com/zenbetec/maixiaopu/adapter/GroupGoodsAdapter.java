/*
 * Shows the goods inside one grouped cart entry as a flat list, one Cart per row, with its name,
 * original price, image and a divider. OrderDetailAdapter creates one of these for each group row,
 * passing that cart's goods list. The divider is hidden only on the last row.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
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

public class GroupGoodsAdapter extends RecyclerView.Adapter<GroupGoodsAdapter.GroupGoodsViewHolder> {

    private Context context;
    private List<Cart> carts;

    public GroupGoodsAdapter(Context context, List<Cart> carts){
        this.context=context;
        this.carts=carts;
    }

    @Override
    public GroupGoodsViewHolder onCreateViewHolder(ViewGroup viewGroup , int type){
        View view= LayoutInflater.from(context).inflate(R.layout.item_group_goods_detail,viewGroup,false);
        return new GroupGoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupGoodsViewHolder viewHolder ,int position){
        Cart cart =carts.get(position);
        viewHolder.goodsName.setText(cart.getGoodsName());
        // The original price is turned into a string, passed through formatPrice and shown after
        // "¥ ".
        viewHolder.price.setText(String.format("¥ %1$s",FormatUtils.formatPrice(String.valueOf(cart.getOriginalPrice()))));
        // A non-empty path is loaded with Glide; otherwise the local placeholder drawable is set
        // directly, which also clears an image left on a recycled row.
        if (!TextUtils.isEmpty(cart.getImagePath())) {
            com.bumptech.glide.Glide.with(context).load(cart.getImagePath()).into(viewHolder.goodsImage);
        }else {
            viewHolder.goodsImage.setImageResource(R.drawable.ic_load_file);
        }
        // With 3 carts, positions 0 and 1 show the divider and position 2 hides it. Both branches
        // set visibility because holders are reused.
        if (position==carts.size()-1){
            viewHolder.lineView.setVisibility(View.GONE);
        }else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return carts ==null?0: carts.size();
    }

    class GroupGoodsViewHolder extends RecyclerView.ViewHolder {

        ImageView goodsImage;
        TextView goodsName;
        TextView groupGoodNum;

        TextView price;
        TextView lineView;

        GroupGoodsViewHolder(View view){
            super(view);
            goodsImage=view.findViewById(R.id.iv_good_img);
            goodsName=view.findViewById(R.id.tv_good_name);
            groupGoodNum=view.findViewById(R.id.tv_group_good_num);
            price=view.findViewById(R.id.tv_price);
            lineView=view.findViewById(R.id.tv_line);
        }
    }
}
