/*
 * Binds a list of CouPon items into a RecyclerView, where each entry is either a coupon card or a
 * footer row flagged by isFooter. getItemViewType picks TYPE_FOOTER or TYPE_COUPON for each item,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills a coupon card
 * or wires the footer's agreement link. A coupon card switches between colored and gray styling by
 * isSendEnd, and shows one of three buttons according to isValidEnd, isSendEnd and isDraw. Taps on
 * the receive button go to a CouponItemClickListener given through setListener; until one is set,
 * those taps are ignored.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.fragment.WebFragment;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.List;

public class CouponAdapter2 extends RecyclerView.Adapter<CouponAdapter2.CouponViewHolder> {
    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder; any value
     * other than TYPE_COUPON inflates the footer layout.
     */
    private static final int TYPE_COUPON = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Read at click time rather than at bind time, so a listener set after rows are bound still
     * receives taps; null means receive taps do nothing.
     */
    public CouponItemClickListener listener;
    private Context context;
    /**
     * Used only by the footer click, as the host for the rules WebFragment.
     */
    private MainActivity activity;
    /**
     * Held by reference with the footer entries mixed in, so positions passed to the listener
     * index this same list.
     */
    private List<CouPon> coupons;

    public CouponAdapter2(Context context, MainActivity activity, List<CouPon> coupons) {
        this.context = context;
        this.activity = activity;
        this.coupons = coupons;
    }

    public void setListener(CouponItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = null;
        if (type == TYPE_COUPON) {
            view = LayoutInflater.from(context).inflate(R.layout.item_receive_coupon, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_coupon_agreement, viewGroup, false);
        }
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder viewHolder, final int position) {
        CouPon coupon = coupons.get(position);
        // Footer entries skip all coupon fields and only get the agreement click.
        if (!coupon.isFooter()) {
            Double billAmountCondition = coupon.getBillAmountCondition();
            Double presentAmount = coupon.getPresentAmount();
            String type = coupon.getType();
            // Only type "meet_reduce" shows a spending threshold: for example a
            // billAmountCondition of 50.0 becomes the string "50.0" through String.valueOf, goes
            // through formatPrice and fills 满…可用. Every other type, null or empty included, shows
            // 无限额 (no limit).
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("meet_reduce")) {
                    viewHolder.discount.setText(String.format("满%1$s可用", FormatUtils.formatPrice(String.valueOf(billAmountCondition))));
                } else {
                    viewHolder.discount.setText("无限额");
                }
            } else {
                viewHolder.discount.setText("无限额");
            }
            viewHolder.couponValue.setText(FormatUtils.formatPrice(String.valueOf(presentAmount)));
            // Formats the send end time, the last day the coupon can be claimed, as yyyy.MM.dd in
            // the GMT+8 zone.
            String endTime = FormatUtils.formatDate(coupon.getSendEndTime(), "yyyy.MM.dd", "GMT+8:00");
            viewHolder.deadline.setText(String.format("领券截止时间:%1$s", endTime));
            viewHolder.couponType.setText(coupon.getName());

            List<String> shopNames = coupon.getShopNames();
            List<String> goodsNames = coupon.getGoodNames();
            // Shop names and goods names are combined into one scope line by
            // LoadingUtil.buildCouponScopeText.
            String shopAndGoodNames = LoadingUtil.buildCouponScopeText(shopNames, goodsNames);
            viewHolder.infoText.setText(shopAndGoodNames);
            // Coupons still open for claiming get the colored text and backgrounds, with the
            // bottom strip chosen by type in the same way as the discount text above. Coupons
            // whose sending has ended get gray text and gray backgrounds. Every branch sets every
            // color, so a recycled holder never keeps the previous row's style.
            if (!coupon.isSendEnd()) {
                viewHolder.discount.setTextColor(context.getResources().getColor(R.color.gray_sales));
                viewHolder.couponValue.setTextColor(context.getResources().getColor(R.color.red_price));
                viewHolder.couponType.setTextColor(context.getResources().getColor(R.color.gray_good_name));
                viewHolder.deadline.setTextColor(context.getResources().getColor(R.color.gray_sales));
                viewHolder.currencySymbol.setTextColor(context.getResources().getColor(R.color.red_price));
                viewHolder.infoText.setTextColor(context.getResources().getColor(R.color.gray_sales));
                viewHolder.background.setBackgroundResource(R.drawable.ic_manjian_bg);
                viewHolder.bottomBackground.setBackgroundResource(R.mipmap.ic_manjian_bg_bottom);
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("meet_reduce")) {
                        viewHolder.bottomBackground.setBackgroundResource(R.mipmap.ic_manjian_bg_bottom);
                    } else {
                        viewHolder.bottomBackground.setBackgroundResource(R.mipmap.ic_money_bg_bottom);
                    }
                } else {
                    viewHolder.bottomBackground.setBackgroundResource(R.mipmap.ic_money_bg_bottom);
                }
            } else {
                viewHolder.discount.setTextColor(context.getResources().getColor(R.color.gray_out_date));
                viewHolder.couponValue.setTextColor(context.getResources().getColor(R.color.gray_out_date));
                viewHolder.couponType.setTextColor(context.getResources().getColor(R.color.gray_out_date));
                viewHolder.deadline.setTextColor(context.getResources().getColor(R.color.gray_out_date));
                viewHolder.currencySymbol.setTextColor(context.getResources().getColor(R.color.gray_out_date));
                viewHolder.infoText.setTextColor(context.getResources().getColor(R.color.gray_out_date));
                viewHolder.background.setBackgroundResource(R.drawable.ic_vaild_coupon_bg_top);
                viewHolder.bottomBackground.setBackgroundResource(R.drawable.ic_vaild_coupon_bg_bottom);
            }
            // The buttons follow two cases. While neither claiming nor validity has ended, a drawn
            // coupon shows the received button and an undrawn one shows the receive button. Once
            // either has ended, only the invalid button shows. Each path sets all three
            // visibilities, so recycled rows are reset.
            if (!coupon.isValidEnd() && !coupon.isSendEnd()) {
                viewHolder.validButton.setVisibility(View.GONE);
                if (coupon.isDraw()) {
                    viewHolder.receiveButton.setVisibility(View.GONE);
                    viewHolder.receivedButton.setVisibility(View.VISIBLE);
                } else if (!coupon.isDraw()) {
                    viewHolder.receiveButton.setVisibility(View.VISIBLE);
                    viewHolder.receivedButton.setVisibility(View.GONE);
                }
            } else {
                viewHolder.receiveButton.setVisibility(View.GONE);
                viewHolder.receivedButton.setVisibility(View.GONE);
                viewHolder.validButton.setVisibility(View.VISIBLE);
            }
            // A new SafeClickListener is attached on every bind and captures this bind's position,
            // which is passed to the listener together with the tapped view.
            viewHolder.receiveButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else {
            // The footer's agreement text opens the coupon rules page (titled 优惠券规则) under
            // NetConsts.SERVER in a WebFragment hosted by activity.
            viewHolder.agreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebFragment.show(activity, "优惠券规则", NetConsts.SERVER + "nativeH5/news_onlyImg.html?id=5", 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding or view-type lookup happens.
        return coupons != null ? coupons.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on each item's isFooter flag, not on its position in the list.
        return coupons.get(position).isFooter() ? TYPE_FOOTER : TYPE_COUPON;
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        TextView discount;
        TextView couponValue;
        TextView couponType;
        TextView deadline;
        ImageButton validButton;
        TextView receiveButton;
        ImageButton receivedButton;
        TextView agreementText;
        LinearLayout background;
        TextView currencySymbol;
        /**
         * A TextView used only for its background, which the bind code swaps by state and type.
         */
        TextView bottomBackground;
        TextView infoText;

        public CouponViewHolder(View view) {
            super(view);
            discount = view.findViewById(R.id.tv_discount);
            couponValue = view.findViewById(R.id.tv_coupon_value);
            couponType = view.findViewById(R.id.tv_coupon_type);
            deadline = view.findViewById(R.id.tv_deadline);

            receiveButton = view.findViewById(R.id.ib_receive);
            receivedButton = view.findViewById(R.id.ib_receive_suc);
            validButton = view.findViewById(R.id.ib_receive_valid);

            agreementText = view.findViewById(R.id.tv_agreement);
            background = view.findViewById(R.id.ll_bg);
            currencySymbol = view.findViewById(R.id.tv_renminbi);
            bottomBackground = view.findViewById(R.id.tv_coupon_bg_bottom);
            infoText = view.findViewById(R.id.tv_coupon_info);
        }
    }

    /**
     * Receives the tapped view and the adapter position of the coupon whose receive button was
     * pressed.
     */
    public interface CouponItemClickListener {
        void onItemClick(View view, int position);
    }
}
