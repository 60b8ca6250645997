/*
 * Binds a list of Cart entries to shopping-cart rows in a RecyclerView, choosing a plain or a
 * promotion layout for each row. The adapter is built for either a CaptureFragment or a
 * ShoppingCartFragment, and the constructor used decides which fragment receives count changes.
 * Add, minus and long-press actions all end in updateCartItem with a signed quantity delta.
 * Emptying a row by minus, and deleting a whole row by long press, both go through a confirmation
 * dialog first. The row tapped last is remembered in selectedHolder, so the owning fragment can
 * later toggle that row's buttons through setButtonsEnabled.
 */
package com.zenbetec.maixiaopu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.api.ResponseListener;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.fragment.CaptureFragment;
import com.zenbetec.maixiaopu.fragment.ShoppingCartFragment;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.Good;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LogUtil;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and read by createItemViewHolder; only
     * TYPE_NORMAL maps to the plain layout, and any other value gets the activity layout.
     */
    private final static int TYPE_ACTIVITY = 1;
    private final static int TYPE_NORMAL = 2;

    private Context context;
    private List<Cart> carts;
    /**
     * Each constructor assigns only one of captureFragment and cartFragment; updateCartItem tests
     * captureFragment to choose where a count change goes.
     */
    private CaptureFragment captureFragment;
    private ShoppingCartFragment cartFragment;
    /**
     * Whichever fragment was passed in, kept as a plain Fragment for layout inflation, dialog
     * creation and the ResponseListener cast in handleCartEvent.
     */
    private Fragment fragment;
    private boolean editable;
    /**
     * Row whose add or minus button was tapped last; it stays null until the first such tap.
     */
    private CartViewHolder selectedHolder;

    public CartAdapter(CaptureFragment captureFragment, List<Cart> carts) {
        this.captureFragment = captureFragment;
        this.fragment = captureFragment;
        this.context = captureFragment.getActivity();
        this.carts = carts;
    }

    public CartAdapter(ShoppingCartFragment cartFragment, List<Cart> carts) {
        this.cartFragment = cartFragment;
        this.fragment = cartFragment;
        this.context = cartFragment.getActivity();
        this.carts = carts;
    }

    /**
     * Replaces the list reference and redraws every row, which also rebinds every listener with
     * the new Cart objects and positions.
     */
    public void updateCarts(List<Cart> carts) {
        this.carts = carts;
        notifyDataSetChanged();
    }

    public CartViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_NORMAL) {
            itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_shoppingcart_new, parent, false);
        } else {
            itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_shoppingcart_activity_new, parent, false);
        }
        return new CartViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        Cart cart = carts.get(position);
        // Rows with no promotion are plain; with a promotion, only the two types that carry a
        // promotion label get the activity layout.
        if (cart.getPromotionType() == null) {
            return TYPE_NORMAL;
        }
        // promotion types 7 and 9 use the activity layout
        if (cart.getPromotionType() != Cart.PROP_TYPE_N && cart.getPromotionType() != Cart.PROP_TYPE_GROUP) {
            return TYPE_NORMAL;
        }
        return TYPE_ACTIVITY;
    }

    public void bindViewHolder(CartViewHolder holder, int position) {
        bindGoodsInfo(holder, position);
        bindLongClickListener(holder, position);
    }


    /**
     * Fills the row's texts, then reattaches the add and minus listeners, so each bind refreshes
     * them for the current position and cart.
     */
    private void bindGoodsInfo(CartViewHolder holder, int position) {
        final Cart cart = carts.get(position);
        cart.iselected();
        // The original price is always struck through. It is hidden when its formatted text equals
        // the discounted price's, so a price that formats the same both ways shows a single
        // figure.
        holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        double originalmoney = cart.getGoods().getOriginalPrice();
        double discountmoney = cart.getGoods().getPrice();
        String original = FormatUtils.formatPrice(originalmoney);
        String discount = FormatUtils.formatPrice(discountmoney);
        holder.originalPrice.setVisibility(discount.equals(original) ? View.GONE : View.VISIBLE);
        holder.goodsName.setText(cart.getGoods().getGoodsName());
        // Both prices pass through formatPrice and then formatMoney before the ¥ prefix is added.
        holder.discountPrice.setText(String.format("¥%1$s", FormatUtils.formatMoney(String.valueOf(discount))));
        holder.originalPrice.setText(String.format("¥%1$s", FormatUtils.formatMoney(String.valueOf(original))));
        holder.goodsNum.setText(String.valueOf(cart.getNum()));

        Integer promotionType = cart.getPromotionType();
        // These two promotion types are exactly the ones getItemViewType sends to the activity
        // layout, so activityName is only set on rows built from that layout; the two cases differ
        // only in label colour.
        if (promotionType != null) {
            if (promotionType == Cart.PROP_TYPE_N) {
                holder.activityName.setTextColor(context.getResources().getColor(R.color.light_blue2));
                holder.activityName.setText(cart.getPromotionAlias());
            } else if (promotionType == Cart.PROP_TYPE_GROUP) {
                holder.activityName.setTextColor(context.getResources().getColor(R.color.red_price));
                holder.activityName.setText(cart.getPromotionAlias());
            }
        }
        bindAddClickListener(holder,position);
        bindMinusClickListener(holder,position);

    }

    /**
     * A long press asks to delete the whole row: the dialog's confirm button sends minus the
     * current quantity, so a quantity of 3 sends -3.
     */
    private void bindLongClickListener(CartViewHolder holder, int position) {
        final Cart cart = carts.get(position);


        holder.cartItemLayout.setOnLongClickListener(null);
        holder.cartItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(holder,cart,true);
                return true;
            }
        });

    }

    /**
     * Position and Cart are captured at bind time, so the listener acts on the item this holder
     * showed when it was last bound.
     */
    private void bindMinusClickListener(CartViewHolder holder, final int position) {
        final Cart cart = carts.get(position);
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedHolder=holder;
                LogUtil.debug("position==========>"+position);
               // At a quantity of 1 or less, a further decrement would empty the row, so it is
               // confirmed in the delete dialog, which then sends -1 like a plain decrement; above
               // 1, the -1 is sent at once.
               if(cart.getNum()<=1){
                   showDeleteDialog(holder,cart,false);
               }else{
                   updateCartItem(cart.getGoods().getGoodsGbk(),-1);
               }


                // The analytics event is reported whether or not the dialog was shown or
                // confirmed.
                String eventId = "SMG_btgouwuchejian";
                StatService.trackCustomKVEvent(context, eventId, null);
            }
        });
    }

    private void bindAddClickListener(CartViewHolder holder,final int position){
        final Cart cart = carts.get(position);
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add always sends +1; no upper limit is checked here.
                selectedHolder=holder;
                updateCartItem(cart.getGoods().getGoodsGbk(),1);
                String eventId = "SMG_btgouwuchejia";
                StatService.trackCustomKVEvent(context, eventId, null);

            }
        });
    }


    /**
     * Needs a prior add or minus tap so that selectedHolder is set, and it affects only that one
     * row's buttons.
     */
    public void setButtonsEnabled(boolean enabled){
        selectedHolder.minusButton.setEnabled(enabled);
        selectedHolder.addButton.setEnabled(enabled);
    }

    private void showDeleteDialog(final CartViewHolder holder, final Cart cart, final boolean isdeleteall) {
        LogUtil.debug("要删除的商品===》"+cart.toString());
        Good good = cart.getGoods();
        // Falls back to a generic prompt when the cart has no goods object; otherwise the goods
        // name goes into the question.
        String message = good==null?"确定删除该商品吗？":String.format("确定删除%1$s吗？", good.getGoodsName());
        final Dialog dialog = LoadingDialog.createThreeButtonDialog(fragment.getActivity(), R.layout.normal_dialog, message, "删除", "取消");
        final TextView pos = (TextView) dialog.findViewById(R.id.tv_pos);
        final TextView nav = (TextView) dialog.findViewById(R.id.tv_nav);
        pos.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The dialog is closed before the count change is sent.
                dialog.cancel();
                // isdeleteall chooses between removing the whole quantity (long press) and
                // removing one unit (minus at quantity 1).
                if (isdeleteall) {
                    updateCartItem(cart.getGoods().getGoodsGbk(),-(cart.getNum()));
                } else {
                    updateCartItem(cart.getGoods().getGoodsGbk(),-1);
                }
            }
        });
        nav.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sends the count change to whichever fragment the adapter was built for.
     */
    private void updateCartItem(String goodsGbk, int num) {
        if (captureFragment != null) {
            // The capture fragment's method takes an extra flag, passed as true here; the cart
            // fragment's takes only the goods code and the signed delta.
            captureFragment.updateCartItem(goodsGbk, num, true);
        } else {
            cartFragment.changeGoodsCount(goodsGbk, num);
        }
    }

    private void updateCartSelect(Cart cart) {
        cartFragment.updateCartSelect(cart.getGoods().getGoodsGbk(), null);
    }


    /**
     * Forwards a response to the owning fragment, which must implement ResponseListener, or the
     * cast throws ClassCastException.
     */
    public void handleCartEvent(ApiResponse response) {
        ((ResponseListener) fragment).dispatchSuccess(response);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return carts == null ? 0 : carts.size();
    }



    /**
     * Holds views from either row layout; the same ids are looked up whichever layout was
     * inflated.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        TextView goodsName;
        TextView discountPrice;
        TextView originalPrice;
        ImageButton addButton;
        ImageButton minusButton;
        TextView goodsNum;
        TextView activityName;
        RelativeLayout cartItemLayout ;

        public CartViewHolder(View itemView) {
            super(itemView);
            goodsName = (TextView) itemView.findViewById(R.id.tv_good_name);
            discountPrice = (TextView) itemView.findViewById(R.id.tv_discount_price);
            originalPrice = (TextView) itemView.findViewById(R.id.tv_original_price);
            addButton = (ImageButton) itemView.findViewById(R.id.iv_add);
            minusButton = (ImageButton) itemView.findViewById(R.id.iv_min);
            goodsNum = (TextView) itemView.findViewById(R.id.tv_good_num);
            activityName = (TextView) itemView.findViewById(R.id.tv_activity_name);
            cartItemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cart) ;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces CartViewHolder instances.
        bindViewHolder((CartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
