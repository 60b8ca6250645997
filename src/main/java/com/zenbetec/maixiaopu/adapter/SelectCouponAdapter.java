/*
 * Lists the coupons a user can choose from and marks the one whose voucher member id equals
 * selectedMemberId. Each bind first styles the row by whether the coupon can be used, then fills
 * in the name, amount, threshold, validity dates and shop and goods info. Last, it sets the check
 * box and background from the selection. A tap that leaves the check box checked sends the
 * position to OnCouponSelectListener. selectedMemberId has no setter, so the row marked as
 * selected is fixed for the adapter's lifetime.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.List;

/**
 * 选择优惠券列表
 */
public class SelectCouponAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CouPon> coupons;
    /** 当前选中的优惠券会员id */
    private String selectedMemberId;
    private OnCouponSelectListener listener;

    public void setOnCouponSelectListener(OnCouponSelectListener listener) {
        this.listener = listener;
    }

    /**
     * selectedMemberId may be null or empty, and then no coupon is shown as selected.
     */
    public SelectCouponAdapter(Context context, List<CouPon> coupons, String selectedMemberId) {
        this.context = context;
        this.coupons = coupons;
        this.selectedMemberId = selectedMemberId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_select_coupon, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always returns this adapter's ViewHolder.
        bindCoupon((ViewHolder) holder, position);
    }

    public void bindCoupon(final ViewHolder holder, final int position) {
        CouPon coupon = coupons.get(position);
        String typeCut = coupon.getType();
        // Styling runs first, and the selection block below always sets the background again. So
        // the background chosen by selection overrides the one chosen by coupon type.
        applyCouponStyle(holder, coupon);
        holder.mTvCouponName.setText(coupon.getName());
        // The present amount is formatted straight with %1$s, without formatAmount, unlike the
        // threshold below.
        holder.mTvPresent.setText(String.format("%1$s", coupon.getPresentAmount()));
        // Only meet_reduce shows a spending threshold. Any other type, and a null or empty type,
        // gets the no-limit label.
        if (!TextUtils.isEmpty(typeCut) && typeCut.equals("meet_reduce")) {
            holder.mTvBillPrice.setText(String.format("满%1$s可用",
                    FormatUtils.formatAmount(String.valueOf(coupon.getBillAmountCondition()))));
        } else {
            holder.mTvBillPrice.setText("无限额");
        }

        // Both dates use the yyyy.MM.dd pattern with the GMT+8:00 zone string, and they are joined
        // as start-end.
        String endTime = FormatUtils.formatDate(coupon.getValidEndTime(), "yyyy.MM.dd", "GMT+8:00");
        String startTime = FormatUtils.formatDate(coupon.getValidStartTime(),
                "yyyy.MM.dd", "GMT+8:00");
        holder.mTvDate.setText(String.format("使用期限:%1$s-%2$s", startTime, endTime));
        String shopGoodsInfo = LoadingUtil.formatShopAndGoodNames(coupon.getShopNames(),
                coupon.getGoodNames());
        holder.mTvCouponInfo.setText(shopGoodsInfo);

        // 是否已选
        if (!TextUtils.isEmpty(selectedMemberId)
                && coupon.getVoucherMemberId().equals(selectedMemberId)) {
            // The selected row gets a checked box and shap_coupon_bg. Every other row gets an
            // unchecked box and shap_coupon_bg_used, and so does every row when no id is set. Both
            // branches set both values, so a recycled row never keeps the old state.
            holder.mCbSelect.setChecked(true);
            holder.mRlCouponBg.setBackgroundResource(R.drawable.shap_coupon_bg);
        } else {
            holder.mCbSelect.setChecked(false);
            holder.mRlCouponBg.setBackgroundResource(R.drawable.shap_coupon_bg_used);
        }
        //勾选框点击事件
        holder.mCbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap has already toggled the box, so isChecked returns the new state.
                // Checking a coupon reports it, and unchecking one does not. The box state is not
                // saved here; the next bind resets it from selectedMemberId.
                if (listener != null && holder.mCbSelect.isChecked()) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * A coupon that isValidEnd reports as ended, or that isCanUse reports as unusable, gets both
     * type icons and the check box hidden and every text greyed out, so it cannot be picked.
     * Otherwise the check box shows, the amount texts turn red, and the background and type icon
     * follow the meet_reduce rule.
     */
    private void applyCouponStyle(ViewHolder holder, CouPon coupon) {
        boolean isValid = !coupon.isValidEnd();
        boolean isSatified = coupon.isCanUse();
        if (!isValid || !isSatified) {
            holder.mIvMoney.setVisibility(View.GONE);
            holder.mIvManjian.setVisibility(View.GONE);
            holder.mCbSelect.setVisibility(View.GONE);
            holder.mTvBillPrice.setTextColor( context.getResources().getColor(R.color.gray_date_time));
            holder.mTvPresent.setTextColor(context.getResources().getColor(R.color.gray_date_time));
            holder.mTvCouponName.setTextColor(context.getResources().getColor(R.color.gray_date_time));
            holder.mTvDate.setTextColor(context.getResources().getColor(R.color.gray_date_time));
            holder.mTvRenminbi.setTextColor(context.getResources().getColor(R.color.gray_date_time));
            holder.mTvCouponInfo.setTextColor(context.getResources().getColor(R.color.gray_date_time));
        } else {
            // Every text color is set in both branches, so a recycled row that was greyed out gets
            // its normal colors back.
            holder.mCbSelect.setVisibility(View.VISIBLE);
            holder.mTvPresent.setTextColor(context.getResources().getColor(R.color.red_price));
            holder.mTvBillPrice.setTextColor(context.getResources().getColor(R.color.gray_sales));
            holder.mTvCouponName.setTextColor(context.getResources().getColor(R.color.gray_good_name));
            holder.mTvDate.setTextColor(context.getResources().getColor(R.color.gray_sales));
            holder.mTvRenminbi.setTextColor(context.getResources().getColor(R.color.red_price));
            holder.mTvCouponInfo.setTextColor(context.getResources().getColor(R.color.gray_sales));
            if (!TextUtils.isEmpty(coupon.getType()) && coupon.getType().equals("meet_reduce")) {
                holder.mRlCouponBg.setBackgroundResource(R.drawable.shap_coupon_bg);
                // Together these checks make the meet_reduce icon the only one shown. The else
                // branch does the reverse for the money icon.
                if (holder.mIvManjian.getVisibility() == View.GONE) {
                    holder.mIvManjian.setVisibility(View.VISIBLE);
                }
                if (holder.mIvMoney.getVisibility() == View.VISIBLE) {
                    holder.mIvMoney.setVisibility(View.GONE);
                }
            } else {
                holder.mRlCouponBg.setBackgroundResource(R.drawable.shap_coupon_bg_used);
                if (holder.mIvMoney.getVisibility() == View.GONE) {
                    holder.mIvMoney.setVisibility(View.VISIBLE);
                }
                if (holder.mIvManjian.getVisibility() == View.VISIBLE) {
                    holder.mIvManjian.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return coupons != null ? coupons.size() : 0;
    }

    /**
     * ButterKnife.bind fills these fields through SelectCouponAdapter$ViewHolder_ViewBinding. They
     * are package-private because that class assigns them directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_bill_price)
        TextView mTvBillPrice;
        @BindView(R.id.tv_coupon_type)
        TextView mTvCouponName;
        @BindView(R.id.tv_present_price)
        TextView mTvPresent;
        @BindView(R.id.tv_deadline)
        TextView mTvDate;
        @BindView(R.id.tv_coupon_info)
        TextView mTvCouponInfo;
        @BindView(R.id.rl_my_coupon)
        FrameLayout mRlCoupon;
        @BindView(R.id.rl_coupon_bg)
        RelativeLayout mRlCouponBg;
        @BindView(R.id.cb_select)
        CheckBox mCbSelect;
        @BindView(R.id.tv_renminbi)
        TextView mTvRenminbi;
        @BindView(R.id.iv_type_manjian)
        ImageView mIvManjian;
        @BindView(R.id.iv_type_money)
        ImageView mIvMoney;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 回调接口
     */
    public interface OnCouponSelectListener {
        public void onItemClick(View view, int position);
    }
}
