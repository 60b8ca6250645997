/*
 * Renders coupons whose claiming period has not started yet as RecyclerView rows. For each CouPon,
 * bindCoupon fills in the threshold text, the face value, the validity range, the claim start
 * date, the coupon name and a shop and goods summary. Amounts go through FormatUtils.formatAmount,
 * and every date uses the yyyy.MM.dd pattern with the GMT+8:00 zone string. The coupon list is
 * supplied once through the constructor, and the row count follows its size, with null treated as
 * zero.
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
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.fragment.ForthcomingCouponFragment;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.List;

/**
 * 即将生效优惠
 */
public class ForthcomingCouponAdapter extends RecyclerView.Adapter {

    public OnCouponItemClickListener listener;
    private MainActivity activity;
    private ForthcomingCouponFragment fragment;
    private Context context;
    private List<CouPon> coupons;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always returns a ForthcomingCouponViewHolder.
        bindCoupon((ForthcomingCouponViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnCouponItemClickListener listener) {
        this.listener = listener;
    }

    public ForthcomingCouponAdapter(MainActivity activity, ForthcomingCouponFragment fragment, Context context, List<CouPon> coupons) {
        this.activity = activity;
        this.fragment = fragment;
        this.context = context;
        this.coupons = coupons;
    }

    public ForthcomingCouponViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the row take its layout params
        // from the RecyclerView without adding it to the parent here.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_forthcoming_coupon, parent, false);
        return new ForthcomingCouponViewHolder(convertView);
    }

    public void bindCoupon(ForthcomingCouponViewHolder holder, int position) {
        CouPon couPon = this.coupons.get(position);
        Double billLimit = couPon.getBillAmountCondition();
        Double presentLimit = couPon.getPresentAmount();
        String typeCut = couPon.getType();

        // Only the meet_reduce type shows a spending threshold built from getBillAmountCondition.
        // Any other type, and a null or empty type, gets the fixed no-limit label. The isEmpty
        // check runs first, so equals is never called on null.
        if (!TextUtils.isEmpty(typeCut) && typeCut.equals("meet_reduce")) {
            holder.discountView.setText(String.format("满%1$s可用", FormatUtils.formatAmount(String.valueOf(billLimit))));
        } else {
            holder.discountView.setText("无限额");
        }
        // The face value is the present amount, passed through formatAmount as text.
        holder.couponValueView.setText(String.valueOf(FormatUtils.formatAmount(String.valueOf(presentLimit))));
        // All three dates use the same pattern and zone string, so the days shown do not depend on
        // the device's own time zone.
        String endTime = FormatUtils.formatDate(couPon.getValidEndTime(), "yyyy.MM.dd", "GMT+8:00");
        String sendStartTime = FormatUtils.formatDate(couPon.getSendStartTime(), "yyyy.MM.dd", "GMT+8:00");
        String startTime = FormatUtils.formatDate(couPon.getValidStartTime(), "yyyy.MM.dd", "GMT+8:00");
        // The usage period shows the valid start and the valid end joined by a hyphen. The claim
        // start date goes in its own view below.
        holder.deadlineView.setText(String.format("使用期限:%1$s-%2$s", startTime, endTime));
        holder.startTimeView.setText(String.format("领取开始时间：%1$s", sendStartTime));
        holder.couponTypeView.setText(couPon.getName());

        // LoadingUtil merges the shop names and goods names into the single line shown in the info
        // view.
        String shopGoods = LoadingUtil.formatShopAndGoodNames(couPon.getShopNames(), couPon.getGoodNames());
        holder.infoView.setText(shopGoods);
    }

    @Override
    public int getItemCount() {
        return coupons != null ? coupons.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated layout, so each rebind only sets values and does
     * not search the view tree again.
     */
    class ForthcomingCouponViewHolder extends RecyclerView.ViewHolder {
        TextView discountView;
        TextView couponValueView;
        TextView couponTypeView;
        TextView deadlineView;
        TextView shareView;
        TextView renminbiView;
        TextView startTimeView;
        TextView infoView;
        ImageView stateIcon;

        public ForthcomingCouponViewHolder(View itemView) {
            super(itemView);

            discountView = (TextView) itemView.findViewById(R.id.tv_discount);
            couponValueView = (TextView) itemView.findViewById(R.id.tv_coupon_value);
            couponTypeView = (TextView) itemView.findViewById(R.id.tv_coupon_type);
            deadlineView = (TextView) itemView.findViewById(R.id.tv_deadline);
            shareView = (TextView) itemView.findViewById(R.id.tv_coupon_share);
            renminbiView = (TextView) itemView.findViewById(R.id.tv_renminbi);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_coupon_state);
            infoView = (TextView) itemView.findViewById(R.id.tv_coupon_info);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
        }
    }

    /**
     * 回调接口
     */
    public interface OnCouponItemClickListener {
        public void onItemClick(View view, int position);
    }
}
