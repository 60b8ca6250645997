/*
 * Binds a list of Cart items into a RecyclerView and picks one of two row layouts by whether the
 * item has a promotion type. Each row is filled with its checkbox, prices, quantity, promotion
 * label and image. The adapter is built for one of two host fragments: the matching constructor
 * fills either captureFragment or cartManagerFragment, and always hostFragment. The plus and
 * minus handlers check hostFragment's runtime type to decide which fragment gets the quantity
 * change, and record the clicked row in selectedHolder so setButtonsEnabled can later toggle it.
 * Deletions go through a confirmation dialog that sends a negative count change to the host
 * fragment the same way.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.fragment.CaptureFragment;
import com.zenbetec.maixiaopu.fragment.ShoppingCartFragment;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingDialog;

import java.util.List;

/**
 * 购物车列表适配器
 */
public class CartAdapter2 extends RecyclerView.Adapter {

    // 不同类型的 ViewHolder
    private static final int TYPE_PROMOTION = 1;
    /**
     * getItemViewType returns TYPE_NORMAL only for a null promotion type; every other value,
     * including unknown codes, maps to TYPE_PROMOTION, so createCartViewHolder inflates the
     * activity layout for it.
     */
    private static final int TYPE_NORMAL = 2;
    /**
     * Read from the host fragment's getActivity() at construction, so it is null if the fragment
     * is not attached yet; only image loading uses it, while layout inflation and dialogs ask
     * hostFragment again.
     */
    private final Context context;

    /**
     * Set only by the CaptureFragment constructor and null otherwise; every handler reaches it only
     * after checking that hostFragment is a CaptureFragment.
     */
    private CaptureFragment captureFragment;

    // 最近一次点击增减按钮的项
    private CartViewHolder selectedHolder;

    private boolean isActivity;

    // 数据源
    private List<Cart> cartList;

    /**
     * Set only by the ShoppingCartFragment constructor and null otherwise; every handler reaches it
     * only when hostFragment is not a CaptureFragment.
     */
    private ShoppingCartFragment cartManagerFragment;
    /**
     * Set by both constructors; its runtime type decides which fragment the plus and minus buttons
     * notify.
     */
    private Fragment hostFragment;

    // 数据绑定入口方法
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a CartViewHolder for both view types.
        bindCartViewHolder((CartViewHolder) holder, position);
    }

    // 创建 ViewHolder 入口方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCartViewHolder(parent, viewType);
    }

    // CaptureFragment 使用的构造器
    public CartAdapter2(CaptureFragment fragment, List<Cart> list) {
        this.captureFragment = fragment;
        this.hostFragment = fragment;
        this.context = fragment.getActivity();
        // The list is kept by reference, so the adapter reads whatever the caller later puts in
        // it; getItemCount treats a null list as empty.
        this.cartList = list;
    }

    // ShoppingCartFragment 使用的构造器
    public CartAdapter2(ShoppingCartFragment shoppingCartFragment, List<Cart> list) {
        this.cartManagerFragment = shoppingCartFragment;
        this.hostFragment = shoppingCartFragment;
        this.context = shoppingCartFragment.getActivity();
        this.cartList = list;
    }

    // 根据类型创建 ViewHolder
    public CartViewHolder createCartViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_NORMAL) {
            // Both layouts are bound by the same CartViewHolder, so each must contain the view ids
            // it looks up.
            itemView = LayoutInflater.from(hostFragment.getActivity()).inflate(R.layout.item_shoppingcart, parent, false);
        } else {
            itemView = LayoutInflater.from(hostFragment.getActivity()).inflate(R.layout.item_shoppingcart_activity, parent, false);
        }
        return new CartViewHolder(itemView);
    }

    /**
     * RecyclerView calls this before createCartViewHolder; for example a promotion type of 7 gives
     * TYPE_PROMOTION (1), and null gives TYPE_NORMAL (2).
     */
    @Override
    public int getItemViewType(int position) {
        // 根据是否有优惠类型决定 ViewType
        return cartList.get(position).getPromotionType() == null ? TYPE_NORMAL : TYPE_PROMOTION;
    }

    // 绑定 ViewHolder
    public void bindCartViewHolder(CartViewHolder holder, int position) {
        // 绑定基础数据
        bindCartFields(holder, position);
        // 绑定点击事件
        bindClickListeners(holder, position);
        // 绑定增减按钮
        bindPlusListener(holder, cartList.get(position));
        // Every listener captures this position's Cart object at bind time, so a click acts on
        // that object until the row is bound again.
        bindMinusListener(holder, cartList.get(position));
    }

    /**
     * 绑定基础数据到视图
     */
    private void bindCartFields(CartViewHolder holder, int position) {
        // 获取当前位置的购物车项
        Cart cart = cartList.get(position);
        // 设置选择状态
        boolean isSelected = cart.iselected();
        // The checkbox is reset from the model on every bind, so a recycled row never keeps the
        // previous item's check.
        holder.checkBox.setChecked(isSelected);
        // 设置原价样式
        holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // 格式化价格显示
        String originPrice = FormatUtils.formatPrice(cart.getGoods().getOriginalPrice());
        // The prices are compared as formatted strings, so two values that format to the same text
        // count as equal.
        String price = FormatUtils.formatPrice(cart.getGoods().getPrice());
        // For example, a price of 9.90 against an original of 12.00 shows the struck-through
        // original price; equal texts hide it.
        holder.originalPrice.setVisibility(!price.equals(originPrice) ? View.VISIBLE : View.GONE);
        // 设置商品名称
        holder.goodsName.setText(cart.getGoods().getGoodsName());
        // 设置价格
        holder.discountPrice.setText(String.format("¥%1$s", FormatUtils.toDisplayPrice(String.valueOf(price))));
        holder.originalPrice.setText(String.format("¥%1$s", FormatUtils.toDisplayPrice(String.valueOf(originPrice))));
        // 设置份数
        holder.goodsNum.setText(String.valueOf(cart.getNum()));
        // 设置优惠（折扣）信息
        Integer promotionType = cart.getPromotionType();
        // Only codes 7 and 9 change the two promotion labels; for null or any other code their
        // visibility and text stay as the view already had them.
        if (promotionType != null) {
            // Code 7 shows the alias in nextDiscount and hides groupActivity, and code 9 does the
            // reverse, so exactly one of the two labels is visible.
            if (promotionType == Cart.PROP_TYPE_N) {
                holder.groupActivity.setVisibility(View.GONE);
                holder.nextDiscount.setVisibility(View.VISIBLE);
                holder.nextDiscount.setText(cart.getPromotionAlias());
            } else if (promotionType == Cart.PROP_TYPE_GROUP) {
                holder.groupActivity.setVisibility(View.VISIBLE);
                holder.nextDiscount.setVisibility(View.GONE);
                holder.groupActivity.setText(cart.getPromotionAlias());
            }
        }
        // 设置图片
        com.bumptech.glide.Glide.with(context).load(cart.getGoods().getImgUrl())
                .placeholder(R.drawable.ic_load_file)
                .into(holder.goodsImage);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners(CartViewHolder holder, int position) {
        // 获取当前位置的购物车项
        Cart cart = cartList.get(position);
        // 复选框点击事件
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            // The checkbox state is not changed here; the click only forwards the goods code to
            // the host fragment's updateCartSelect through this adapter's updateCartSelect.
            @Override
            public void onClick(View v) {
                // 更新购物车项的选中状态
                updateCartSelect(cart);
            }
        });
        // 背景长按事件
        holder.cartBackground.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 显示删除提示
                showDeleteDialog(holder, cart, true);
                // Long press asks to delete the whole quantity (isClean is true); returning true
                // marks the long press as handled, so the view fires no click after it.
                return true;
            }
        });
    }

    /**
     * 绑定减商品监听器
     */
    private void bindMinusListener(CartViewHolder holder, Cart cart) {
        // 设置点击事件
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            // selectedHolder is recorded before the change is forwarded, so a later
            // setButtonsEnabled call reaches this row.
            @Override
            public void onClick(View v) {
                // 设置选中项
                selectedHolder = holder;
                // In a CaptureFragment host, -1 always goes to updateCartItem. In a
                // ShoppingCartFragment host, a quantity of 1 or less asks for confirmation first:
                // with num 1 the dialog opens, and with num 3 -1 is sent at once.
                if (hostFragment instanceof CaptureFragment) {
                    // 更新商品数量
                    captureFragment.updateCartItem(cart.getGoods().getGoodsGbk(), -1, true);
                } else if (hostFragment instanceof ShoppingCartFragment) {
                    // 判断是否为最后一件商品
                    if (cart.getNum() <= 1) {
                        // 显示删除提示
                        showDeleteDialog(holder, cart, false);
                    } else {
                        // 改变商品数量
                        cartManagerFragment.changeGoodsCount(cart.getGoods().getGoodsGbk(), -1);
                    }
                }
            }
        });
    }

    /**
     * 绑定加商品监听器
     */
    private void bindPlusListener(CartViewHolder holder, Cart cart) {
        // 设置点击事件
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置选中项
                selectedHolder = holder;
                // No upper limit is checked here; +1 is always forwarded to whichever host type
                // matches.
                if (hostFragment instanceof CaptureFragment) {
                    // 更新商品数量
                    captureFragment.updateCartItem(cart.getGoods().getGoodsGbk(), 1, true);
                } else if (hostFragment instanceof ShoppingCartFragment) {
                    // 改变商品数量
                    cartManagerFragment.changeGoodsCount(cart.getGoods().getGoodsGbk(), 1);
                }
            }
        });
    }

    /**
     * selectedHolder is set only by plus or minus clicks, so this must run after one of them; it
     * toggles only the last clicked row's buttons.
     */
    public void setButtonsEnabled(boolean enabled) {
        selectedHolder.minusButton.setEnabled(enabled);
        selectedHolder.addButton.setEnabled(enabled);
    }

    /**
     * 显示删除提示
     *
     * @param holder  目标位置的 Holder
     * @param cart    购物车项
     * @param isClean 是否删除该商品的全部数量
     */
    private void showDeleteDialog(CartViewHolder holder, Cart cart, boolean isClean) {
        // 显示删除弹窗
        final Dialog dialog = LoadingDialog.createThreeButtonDialog(hostFragment.getActivity(), R.layout.normal_dialog, "确定删除该商品吗？", "删除", "取消");
        // Both ids are looked up in the R.layout.normal_dialog layout passed to
        // createThreeButtonDialog above.
        TextView okBtn = dialog.findViewById(R.id.tv_pos);
        TextView cancelBtn = dialog.findViewById(R.id.tv_nav);
        // 设置确认按钮
        okBtn.setOnClickListener(new SafeClickListener() {
            // SafeClickListener ignores repeat taps within 3 seconds, so one confirmation sends
            // one count change.
            @Override
            protected void onSafeClick(View v) {
                // 关闭弹窗
                dialog.cancel();
                // The dialog is closed before the change is sent. With isClean the whole quantity
                // is removed, for example num 4 sends -4; otherwise -1 is sent.
                if (isClean) {
                    // 删除该商品的全部数量
                    changeGoodsCount(cart, -cart.getNum());
                } else {
                    // 商品数量减一
                    changeGoodsCount(cart, -1);
                }
            }
        });
        // 绑定取消事件
        cancelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Cancel only dismisses the dialog; no count change is sent.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 改变商品数量，交给宿主 Fragment
     */
    private void changeGoodsCount(Cart cart, int count) {
        if (hostFragment instanceof CaptureFragment) {
            captureFragment.updateCartItem(cart.getGoods().getGoodsGbk(), count, true);
        } else {
            cartManagerFragment.changeGoodsCount(cart.getGoods().getGoodsGbk(), count);
        }
    }

    /**
     * 更新购物车项的选中状态
     *
     * @param cart 购物车项
     */
    private void updateCartSelect(Cart cart) {
        // Passes the goods code with a null second argument to the host's updateCartSelect; the
        // host decides the new selection.
        if (hostFragment instanceof CaptureFragment) {
            captureFragment.updateCartSelect(cart.getGoods().getGoodsGbk(), null);
        } else {
            cartManagerFragment.updateCartSelect(cart.getGoods().getGoodsGbk(), null);
        }
    }

    /**
     * 处理请求结果
     *
     * @param response 请求结果
     */
    public void onHttpResponse(ApiResponse response) {
        response.getType();
    }

    /**
     * All views are looked up once at creation, so each bind skips findViewById; an id missing
     * from the inflated layout leaves its field null.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView goodsName;
        ImageView goodsImage;
        TextView discountPrice;
        TextView originalPrice;
        ImageButton addButton;
        ImageButton minusButton;
        TextView goodsNum;
        TextView nextDiscount;
        TextView groupActivity;
        LinearLayout cartBackground;

        public CartViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_select);
            goodsName = itemView.findViewById(R.id.tv_good_name);
            goodsImage = itemView.findViewById(R.id.iv_good_img);
            discountPrice = itemView.findViewById(R.id.tv_discount_price);
            originalPrice = itemView.findViewById(R.id.tv_original_price);
            addButton = itemView.findViewById(R.id.iv_add);
            minusButton = itemView.findViewById(R.id.iv_min);
            goodsNum = itemView.findViewById(R.id.tv_good_num);
            nextDiscount = itemView.findViewById(R.id.tv_next_discount);
            groupActivity = itemView.findViewById(R.id.tv_good_group_activity);
            cartBackground = itemView.findViewById(R.id.ll_cart_bg);
        }
    }

    // 获取数据总数
    @Override
    public int getItemCount() {
        // 数据源为空时返回 0
        return cartList == null ? 0 : cartList.size();
    }
}
