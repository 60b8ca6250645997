/*
 * Renders a list of orders in a RecyclerView with code, item count, price, date, status, rebate,
 * growth points and up to four goods thumbnails. The order status drives each row's look. An order
 * awaiting payment shows a pay button that opens settlement, a completed order shows rebate,
 * points and possibly an evaluate button, and any other status shows a cancelled label. Later
 * steps in bindOrderInfo override some visibilities set in the status branch, so the order of
 * those steps decides what is finally shown. Tapping the row opens the order detail and tapping
 * evaluate opens the evaluation screen, both keyed by the order code.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.fragment.EvaluateFragment;
import com.zenbetec.maixiaopu.fragment.OrderDetailFragment;
import com.zenbetec.maixiaopu.fragment.SettlementFragment;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.Order;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {
    /**
     * activity hosts the fragments opened from row taps and the analytics calls; context is used
     * for inflation, resources and image loading.
     */
    private MainActivity activity;
    private Context context;
    private List<Order> orders;
    private OrderGoodsImageAdapter goodsImageAdapter;

    public OrderAdapter(MainActivity activity, Context context, List<Order> orders) {
        this.context = context;
        this.activity = activity;
        this.orders = orders;
    }


    /**
     * Only one layout is used, so viewType is ignored.
     */
    public OrderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(itemView);
    }

    public void bindViewHolder(OrderViewHolder holder, int position) {
        bindOrderInfo(holder, position);

    }

    private void bindOrderInfo(OrderViewHolder holder, int position) {
        final Order order = orders.get(position);
        // A null entry binds nothing, so the row keeps whatever views it showed last.
        if (order != null) {
            holder.orderCodeText.setText(String.format("订单编号:%1$s", order.getOrderCode()));
            holder.goodNumText.setText(String.format("共%1$s件", String.valueOf(order.getNum())));
            holder.orderPriceText.setText(String.format("¥%1$s", FormatUtils.formatMoney(String.valueOf(order.getPrice()))));
            // The date is cleared first and filled in further down once it is formatted.
            holder.orderDateText.setText("");

            // 0: awaiting payment, 2: completed, anything else: cancelled
            int orderState = order.getStatus();
            if (orderState == 0) {
                holder.orderGradeText.setVisibility(View.GONE);
                holder.evaluateButton.setVisibility(View.GONE);
                holder.backMoneyText.setVisibility(View.GONE);
                // The pay button's listener is only attached in this branch; the other statuses
                // hide the button.
                if (holder.waitPayButton.getVisibility() == View.GONE) {
                    holder.waitPayButton.setVisibility(View.VISIBLE);
                }
                if (holder.orderStateText.getVisibility() == View.VISIBLE) {
                    holder.orderStateText.setVisibility(View.GONE);
                }
                holder.waitPayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String eventId = "SMG_btdaifukuan";
                        StatService.trackCustomKVEvent(activity, eventId, null);
                        SettlementFragment.show(activity, 3, order.getOrderCode());
                    }
                });

            } else if (orderState == 2) {
                // These three visibilities are provisional, because evaluateButton, backMoneyText
                // and orderGradeText are decided again below.
                holder.orderGradeText.setVisibility(View.VISIBLE);
                holder.evaluateButton.setVisibility(View.VISIBLE);
                holder.backMoneyText.setVisibility(View.VISIBLE);
                holder.orderStateText.setText("已完成");
                if (holder.waitPayButton.getVisibility() == View.VISIBLE) {
                    holder.waitPayButton.setVisibility(View.GONE);
                }
                if (holder.orderStateText.getVisibility() == View.GONE) {
                    holder.orderStateText.setVisibility(View.VISIBLE);
                }
                holder.orderStateText.setTextColor(context.getResources().getColor(R.color.gray_good_name));
            } else {
                holder.orderGradeText.setVisibility(View.GONE);
                holder.evaluateButton.setVisibility(View.GONE);
                holder.backMoneyText.setVisibility(View.GONE);
                holder.orderStateText.setText("已取消");
                if (holder.waitPayButton.getVisibility() == View.VISIBLE) {
                    holder.waitPayButton.setVisibility(View.GONE);
                }
                if (holder.orderStateText.getVisibility() == View.GONE) {
                    holder.orderStateText.setVisibility(View.VISIBLE);
                }
                holder.orderStateText.setTextColor(context.getResources().getColor(R.color.gray_date_time));

            }
            // Evaluate shows only for completed orders with fresh goods whose comment flag is 1.
            // The timeout icon takes the same conditions with comment flag 0, so the two are never
            // visible together.
            holder.evaluateButton.setVisibility(order.isHasFresh() && order.getStatus() == 2 && order.getComment() == 1 ? View.VISIBLE : View.GONE);
            holder.timeoutIcon.setVisibility(order.isHasFresh() && order.getStatus() == 2 && order.getComment() == 0 ? View.VISIBLE : View.GONE);


            holder.evaluateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.umeng.analytics.MobclickAgent.onEvent(context,"SMG_pingjia");
                    EvaluateFragment.show(activity, order.getOrderCode());
                }
            });
            // Whatever formatDate returns has its dots turned into dashes.
            String date = FormatUtils.formatDate(order.getCreateDate());
            date = date.replace(".", "-");
            holder.orderDateText.setText(date);


            String backMoney = order.getRevertPrice();
            // Rebate text needs a non-empty value other than the literal "0.00" and a completed
            // order. Otherwise the view is INVISIBLE and keeps its space, which also overrides the
            // GONE set for unpaid and cancelled orders.
            if (!TextUtils.isEmpty(backMoney) && !backMoney.equals("0.00") && orderState == 2) {
                holder.backMoneyText.setVisibility(View.VISIBLE);
                holder.backMoneyText.setText(String.format("返利%1$s元", FormatUtils.formatMoney(String.valueOf(order.getRevertPrice()))));
            } else {
                holder.backMoneyText.setVisibility(View.INVISIBLE);
            }
            String grade = String.valueOf(order.getEmpirical());
            // A non-zero empirical only sets the text, and visibility stays as the status branch
            // left it, so only completed orders show it; zero hides it even on a completed order.
            if(order.getEmpirical()!=0 && !TextUtils.isEmpty(grade)){
                holder.orderGradeText.setText(String.format("成长值+%1$s",grade ));
            } else {
                holder.orderGradeText.setVisibility(View.GONE);
            }


            bindGoodImages(holder, position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailFragment.show(activity, order.getOrderCode());
                }
            });


        }
    }

    private void bindGoodImages(OrderViewHolder holder, int position) {
        // The order is read again from the list by position; its goods entries supply the
        // thumbnail paths.
        final List<Cart> goods = orders.get(position).getOrderGoods();
        // at most four goods images are shown per order
        int length = goods.size() >= 4 ? 4 : goods.size();
        // The container is emptied first because a recycled holder still holds the previous
        // order's thumbnails.
        holder.goodsContainer.removeAllViews();
        for (int i = 0; i < length; i++) {
            // Inflated with no parent, so the XML root's layout params are dropped and addView
            // gives each thumbnail the container's default params.
            View imageLayout = LayoutInflater.from(context).inflate(R.layout.item_order_goods, null, false);
            ImageView goodImageView = (ImageView) imageLayout.findViewById(R.id.iv_order_good);
            Cart cart = goods.get(i);
            // Glide loads each image path into its view and shows a placeholder drawable until the
            // image arrives.
            com.bumptech.glide.Glide.with(context).load(cart.getImagePath()).placeholder(R.drawable.ic_load_file).into(goodImageView);
            holder.goodsContainer.addView(imageLayout);

        }


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orders == null ? 0 : orders.size();
    }

    /**
     * Static, so it holds no reference to the adapter; all row behaviour lives in the adapter's
     * bind methods.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderPriceText;
        TextView goodNumText;
        TextView orderDateText;
        TextView backMoneyText;
        TextView orderCodeText;
        TextView orderGradeText;
        TextView evaluateButton;
        TextView orderStateText;
        TextView waitPayButton;
        FrameLayout container;
        ImageView timeoutIcon;
        LinearLayout goodsContainer;

        OrderViewHolder(final View itemView) {
            super(itemView);
            orderPriceText = (TextView) itemView.findViewById(R.id.tv_order_price);
            goodNumText = (TextView) itemView.findViewById(R.id.tv_order_good_num);
            orderDateText = (TextView) itemView.findViewById(R.id.tv_order_date);
            backMoneyText = (TextView) itemView.findViewById(R.id.tv_back_money);
            orderCodeText = (TextView) itemView.findViewById(R.id.tv_order_code);
            orderGradeText = (TextView) itemView.findViewById(R.id.tv_order_grade);
            orderStateText = (TextView) itemView.findViewById(R.id.tv_order_state);
            waitPayButton = (TextView) itemView.findViewById(R.id.tv_wait_pay);
            orderDateText = (TextView) itemView.findViewById(R.id.tv_order_date);
            timeoutIcon = (ImageView) itemView.findViewById(R.id.iv_order_timeout);
            evaluateButton = (TextView) itemView.findViewById(R.id.tv_evaluate);
            container = (FrameLayout) itemView.findViewById(R.id.fl_container);
            goodsContainer = (LinearLayout) itemView.findViewById(R.id.ll_order_good);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds OrderViewHolder instances.
        bindViewHolder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

}
