/*
 * Renders a list of coupons in a RecyclerView, with each row showing its threshold, value,
 * validity dates, scope and share controls. bindViewHolder styles each row by coupon state.
 * Expired or used rows are greyed and get a state stamp, while live rows are coloured and get an
 * icon chosen by coupon type. The colours, backgrounds and visibilities touched are set on every
 * bind, so a recycled row does not keep another coupon's look. The share button builds a link from
 * the coupon's voucher id and the current user's id, and a finished share is reported back through
 * the fragment's sendEmpirical.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.share.ShareHelper;
import com.zenbetec.maixiaopu.fragment.ReceiveCouponFragment2;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter {


    /**
     * context is used for inflation and for resource colours and strings; activity hosts the
     * share, and fragment receives the share result.
     */
    private Context context;
    private List<CouPon> coupons;
    private ReceiveCouponFragment2 fragment;
    private MainActivity activity;



    public CouponAdapter(MainActivity activity, ReceiveCouponFragment2 fragment, Context context, List<CouPon> coupons) {
        this.activity = activity;
        this.fragment = fragment;
        this.context = context;
        this.coupons = coupons;
    }



    /**
     * Only one layout is used, so viewType is ignored.
     */
    public CouponViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon, parent, false);
        return new CouponViewHolder(itemView);
    }

    public void bindViewHolder(CouponViewHolder holder, int position) {
        final CouPon coupon = coupons.get(position);
        Double billAmountCondition = coupon.getBillAmountCondition();
        // Both amounts are boxed Doubles, turned into text through String.valueOf before
        // formatMoney.
        final Double couponValue = coupon.getPresentAmount();
        String type = coupon.getType();
        // Only the meet_reduce type shows a spending threshold, built from the formatted
        // billAmountCondition; any other type, or a missing type, shows 无限额.
        if(!TextUtils.isEmpty(type) && type.equals("meet_reduce")) {
            holder.discountText.setText(String.format("满%1$s可用", FormatUtils.formatMoney(String.valueOf(billAmountCondition))));
        }else{
            holder.discountText.setText("无限额");
        }
        holder.couponValue.setText(String.valueOf(FormatUtils.formatMoney(String.valueOf(couponValue))));

        // Dates are formatted as year.month.day in the GMT+8 zone, whatever the device's zone, and
        // shown as a start-to-end range.
        String startTime = FormatUtils.formatDate(coupon.getValidStartTime(),"yyyy.MM.dd","GMT+8:00");
        String endTime  = FormatUtils.formatDate(coupon.getValidEndTime(),"yyyy.MM.dd","GMT+8:00");
        holder.deadlineText.setText(String.format("使用期限:%1$s-%2$s", startTime, endTime));

        // The scope text is built from the coupon's shop names and goods names.
        String info = LoadingUtil.buildCouponScopeText(coupon.getShopNames(), coupon.getGoodNames());
        holder.infoText.setText(info);
        holder.couponType.setText(coupon.getName());

        // a share flag of 2 marks a coupon that cannot be shared
        holder.cantShareText.setVisibility(coupon.getIsCanBeShared()==2?View.GONE:View.VISIBLE);
        holder.shareTitle.setVisibility(coupon.getIsCanBeShared()==2?View.GONE:View.VISIBLE);
        // The share button needs the coupon to be shareable, unexpired and unused; the
        // not-shareable note and the share title depend only on the share flag.
        holder.shareButton.setVisibility(coupon.isValidEnd() || coupon.isUse() || coupon.getIsCanBeShared()==2? View.GONE : View.VISIBLE);

        // Expired or used coupons get grey text and the faded backgrounds.
        if(coupon.isValidEnd() || coupon.isUse()){
            holder.discountText.setTextColor(context.getResources().getColor(R.color.gray_out_date));
            holder.couponValue.setTextColor(context.getResources().getColor(R.color.gray_out_date));
            holder.couponType.setTextColor(context.getResources().getColor(R.color.gray_out_date));
            holder.deadlineText.setTextColor(context.getResources().getColor(R.color.gray_out_date));
            holder.infoText.setTextColor(context.getResources().getColor(R.color.gray_out_date));
            holder.currencyText.setTextColor(context.getResources().getColor(R.color.gray_out_date));
            holder.infoText.setTextColor(context.getResources().getColor(R.color.gray_out_date));
            holder.topBackground.setBackgroundResource(R.drawable.ic_vaild_coupon_bg_top);
            holder.bottomBackground.setBackgroundResource(R.drawable.ic_vaild_coupon_bg_bottom);
            // The stamp is hidden first, then shown for a used coupon; the expired check runs
            // second, so a coupon that is both used and expired shows the expired stamp.
            holder.stateIcon.setVisibility(View.GONE);
            if(coupon.isUse()){
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.mipmap.ic_coupon_used);
            }
            if(coupon.isValidEnd()){
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.mipmap.ic_coupon_vaild_round);
            }
            // Type icons are hidden on greyed rows; the live branch turns one back on, which
            // matters when a recycled holder moves from a greyed coupon to a live one.
            holder.manjianIcon.setVisibility(View.GONE);
            holder.moneyIcon.setVisibility(View.GONE);

        }else{
            holder.stateIcon.setVisibility(View.GONE);
            holder.discountText.setTextColor(context.getResources().getColor(R.color.gray_sales));
            holder.couponValue.setTextColor(context.getResources().getColor(R.color.red_price));
            holder.couponType.setTextColor(context.getResources().getColor(R.color.gray_good_name));
            holder.deadlineText.setTextColor(context.getResources().getColor(R.color.gray_sales));
            holder.infoText.setTextColor(context.getResources().getColor(R.color.gray_sales));
            holder.currencyText.setTextColor(context.getResources().getColor(R.color.red_price));
            holder.infoText.setTextColor(context.getResources().getColor(R.color.gray_sales));
            holder.topBackground.setBackgroundResource(R.drawable.ic_manjian_bg);
            // This default bottom background is replaced just below according to coupon type.
            holder.bottomBackground.setBackgroundResource(R.mipmap.ic_manjian_bg_bottom);

            // Live meet_reduce coupons get the manjian icon and bottom, and other types get the
            // money icon and bottom. The visibility checks only skip redundant calls: either way,
            // one icon ends up visible and the other gone.
            if(!TextUtils.isEmpty(type) && type.equals("meet_reduce")) {
                holder.bottomBackground.setBackgroundResource(R.mipmap.ic_manjian_bg_bottom);
                if(holder.manjianIcon.getVisibility()==View.GONE){
                    holder.manjianIcon.setVisibility(View.VISIBLE);
                }
                if(holder.moneyIcon.getVisibility()==View.VISIBLE){
                    holder.moneyIcon.setVisibility(View.GONE);
                }
            }else{
                holder.bottomBackground.setBackgroundResource(R.mipmap.ic_money_bg_bottom);
                if(holder.moneyIcon.getVisibility()==View.GONE){
                    holder.moneyIcon.setVisibility(View.VISIBLE);

                }
                if(holder.manjianIcon.getVisibility()==View.VISIBLE){
                    holder.manjianIcon.setVisibility(View.GONE);
                }
            }


        }
        // Read once per bind; its id goes into the share link.
        final User user = AppApplication.getInstance().getCurrentUser();

        // The share text always uses billAmountCondition and couponValue, whatever the coupon
        // type.
        final String shareContent = String.format("优选店红包，%1$s元减%2$s元红包等您领取", FormatUtils.formatMoney(String.valueOf(billAmountCondition)), FormatUtils.formatMoney(String.valueOf(couponValue)));
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link appends cid with the voucher id and mid with the user id to the coupon
                // share URL; the description and image come from resources.
                ShareHelper.shareImageWithSize(activity, shareContent, context.getResources().getString(R.string.text_share_coupon_des), R.mipmap.ic_weixin_coupon_share, NetConsts.URL_COUPON_SHARE + "?cid=" + coupon.getVoucherId() + "&mid=" + user.getId(), new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA shareMedia) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA shareMedia) {
                        // Only a finished share reports the voucher to the fragment; start, error
                        // and cancel do nothing.
                        fragment.sendEmpirical(coupon.getVoucherId());
                    }

                    @Override
                    public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA shareMedia) {

                    }

                });
            }
        });

    }




    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return coupons != null ? coupons.size() : 0;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }



    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public OnItemClickListener itemClickListener;

    /**
     * Views of one item_my_coupon row, looked up once when the holder is created.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView discountText;
        TextView couponValue;
        LinearLayout topBackground;
        RelativeLayout bottomBackground;
        TextView deadlineText;
        TextView infoText;
        TextView shareTitle;
        TextView shareButton;
        TextView currencyText;
        TextView couponType;
        TextView cantShareText;
        ImageView stateIcon;
        ImageView manjianIcon;
        ImageView moneyIcon;

        public CouponViewHolder(View itemView) {
            super(itemView);
            discountText = (TextView) itemView.findViewById(R.id.tv_discount);
            couponValue = (TextView) itemView.findViewById(R.id.tv_coupon_value);
            couponType = (TextView) itemView.findViewById(R.id.tv_coupon_type);
            deadlineText = (TextView) itemView.findViewById(R.id.tv_deadline);
            shareButton = (TextView) itemView.findViewById(R.id.tv_coupon_share);
            cantShareText = (TextView) itemView.findViewById(R.id.tv_cant_share);
            topBackground = (LinearLayout) itemView.findViewById(R.id.ll_bg_top);
            currencyText = (TextView) itemView.findViewById(R.id.tv_renminbi);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_coupon_state);
            bottomBackground = (RelativeLayout) itemView.findViewById(R.id.rl_bg_bottom);
            infoText = (TextView) itemView.findViewById(R.id.tv_coupon_info);
            manjianIcon = (ImageView) itemView.findViewById(R.id.iv_type_manjian);
            moneyIcon = (ImageView) itemView.findViewById(R.id.iv_type_money);
            shareTitle = (TextView) itemView.findViewById(R.id.tv_share_title);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds CouponViewHolder instances.
        bindViewHolder((CouponViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
