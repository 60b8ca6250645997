/*
 * Shows coupons as rows in a RecyclerView and alternates two background images by position. Each
 * row is filled with the coupon's amount, name and usage condition. Amounts are turned into
 * strings and passed through FormatUtils.formatPrice before display. The list reference given to
 * the constructor is read directly, and a null list yields no rows.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.List;

public class NoReveiveCouponAdapter extends RecyclerView.Adapter<NoReveiveCouponAdapter.ViewHolder> {
    private Context context;
    private List<CouPon> coupons;

    public NoReveiveCouponAdapter(Context context, List<CouPon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }


    @Override
    public NoReveiveCouponAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_coupon, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 赋值
     */
    @Override
    public void onBindViewHolder(NoReveiveCouponAdapter.ViewHolder holder, int position) {
        CouPon couPon = coupons.get(position);
        // Backgrounds alternate by index: positions 0, 2 and 4 get one image, while 1, 3 and 5 get
        // the other. Both branches set the background, so a recycled row never keeps the previous
        // one.
        if (position % 2 == 0) {
            //偶数
            holder.llCouponBg.setBackgroundResource(R.mipmap.ic_coupon_bg_odd);
        } else {
            //奇数
            holder.llCouponBg.setBackgroundResource(R.mipmap.ic_coupon_bg_event_numbers);
        }
        // Appending an empty string turns the amount into text, which is the form formatPrice
        // takes.
        String presentAmount = couPon.getPresentAmount() + "";
        holder.tvCouponPrice.setText(String.valueOf(FormatUtils.formatPrice(presentAmount)));

        holder.tvCouponName.setText(couPon.getName());
        String type = couPon.getType();

        // An exclusive coupon shows a fixed no-limit text. Any other type shows threshold and
        // discount; e.g. a formatted condition of 100 and amount of 10 give 满100减10元.
        if (type.equals("exclusive")) {//无限额
            holder.tvDiscountPrice.setText("无限额");
        } else {
            String userBillCondition = FormatUtils.formatPrice(couPon.getBillAmountCondition() +"");
            String price = FormatUtils.formatPrice(couPon.getPresentAmount() + "");
            holder.tvDiscountPrice.setText(String.format("满%1$s减%2$s元", userBillCondition, price));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return coupons == null ? 0 : coupons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_coupon_bg)
        LinearLayout llCouponBg;

        @BindView(R.id.tv_renminbi)
        TextView tvRenminbi;
        @BindView(R.id.tv_coupon_price)
        TextView tvCouponPrice;
        @BindView(R.id.tv_discount_price)
        TextView tvDiscountPrice;
        @BindView(R.id.tv_coupon_name)
        TextView tvCouponName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
