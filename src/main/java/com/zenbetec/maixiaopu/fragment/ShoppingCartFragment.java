/*
 * Shows the shopping cart for the current shop and keeps it in step with the server. When the view
 * is created, it binds the widgets, requests the cart if a shop is set, and wires up the
 * select-all checkbox and the settlement button. Every change goes out through ApiClient: count
 * edits, single-item selection and select-all. Each reply comes back in handleSuccess, which calls
 * refreshCart to rebuild the list, totals and checkbox from the returned settlement data. The
 * settlement field holds the latest parsed server state and decides whether checkout may open.
 */
package com.zenbetec.maixiaopu.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.CartAdapter2;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.Settlement;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * desc   : 购物车
 */

public class ShoppingCartFragment extends ApiFragment {
    public static final String TAG = "ShoppingCartFragment";

    private RecyclerView recyclerView;
    private CheckBox checkAll;
    private TextView settlementButton;
    private TextView originalPrice;
    private TextView promotionPrice;
    private TextView cantSettlementView;
    private RelativeLayout loadingForm;
    private RelativeLayout transparentLoading;
    private RelativeLayout contentLayout;
    private LinearLayout emptyLayout;

    /**
     * Created once per fragment instance and refilled in place by refreshCart, so the adapter
     * built on this list keeps seeing the current items after the view is recreated.
     */
    private List<Cart> cartItems;
    /**
     * Latest cart summary parsed from the server. It stays null until the first reply with data,
     * and while it is null checkout is refused and the struck-through original price is hidden.
     */
    private Settlement settlement;
    private CartAdapter2 cartAdapter;

    public static ShoppingCartFragment newInstance() {
        return new ShoppingCartFragment();
    }

    /**
     * Replaces whatever fills fl_container and adds the step to the back stack, so Back returns to
     * the previous screen. commitAllowingStateLoss lets the commit go through even after the
     * activity has saved its state.
     */
    public static void show(AppCompatActivity appCompatActivity) {
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        ShoppingCartFragment shoppingCartFragment = newInstance();
        fragmentManager.beginTransaction().replace(R.id.fl_container, shoppingCartFragment, TAG)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_shoppingcart, null, false);
        bindViews(view);
        // initData must run before initRecyclerView, since it creates the adapter that the
        // RecyclerView is given.
        initData();
        initRecyclerView();
        initListeners();
        return view;
    }

    private void bindViews(View view) {
        checkAll = (CheckBox) view.findViewById(R.id.cb_check_all);
        settlementButton = (TextView) view.findViewById(R.id.tv_settlement);
        promotionPrice = (TextView) view.findViewById(R.id.tv_tootle_discount_price);
        originalPrice = (TextView) view.findViewById(R.id.tv_tootle_price);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_shoppingcart);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        cantSettlementView = (TextView) view.findViewById(R.id.tv_cant_settlement);
        loadingForm = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        transparentLoading = (RelativeLayout) view.findViewById(R.id.rl_pb_form_transparent);
    }

    private void initData() {
        Shop shop = AppApplication.getInstance().getShop();
        // The list and adapter are only created when missing, so a view rebuilt from the back
        // stack reuses them. The cart is only requested when a shop is set; otherwise the list
        // stays empty and no progress is shown.
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter2(this, cartItems);
        }
        if (shop != null) {
            loadShoppingCart(shop.getShopCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("SMG_gouwuche");
        setTitleText("购物车");
    }

    private void loadShoppingCart(String shopCode) {
        // The progress form stays up until handleSuccess receives the TAG_GET_SHOPPINGCART reply.
        LoadingUtil.showProgress(loadingForm, contentLayout, true);
        ApiClient.getShoppingCart(apiHandler, requestQueue, shopCode);
    }

    /**
     * Public entry for changing one item's selection. The reply arrives as
     * TAG_UPDATE_SHOPPINGCART_SELECT and redraws the cart; nothing is sent when no shop is set.
     */
    public void updateCartSelect(String commodityCode, String selected) {
        Shop shop = AppApplication.getInstance().getShop();
        if (shop != null) {
            ApiClient.getUpdateShoppingCartSelect(apiHandler, requestQueue, shop.getShopCode(), commodityCode, selected);
        }
    }

    public void setEmptyVisible(boolean isEmpty) {
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    public void setTransparentLoading(boolean isVisiable) {
        LoadingUtil.setVisibility(transparentLoading, isVisiable);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(cartAdapter);
    }

    private void initListeners() {
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends no commodity code and the value "1". The checkbox's shown state is then
                // set by refreshCart from the server's isAllSelected, not kept from this click.
                updateCartSelect(null, "1");
            }
        });
        settlementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "SMG_BUTTONG_qujiesuan");
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "SMG_gouwuche");
                // Checkout opens only when the promotion price is above zero. A promotion price of
                // 0 reaches the toast, and so does a null settlement before any cart reply.
                if (settlement != null && settlement.getPromotionPrice() > 0) {
                    SettlementFragment.show(mainActivity, 2, null);
                } else {
                    RepeatingToast.getInstance().show("请添加商品");
                }
            }
        });
    }

    /**
     * Public entry for setting an item's count. The transparent overlay shown here is hidden again
     * when the TAG_PLUS_AND_MIN_GOOD reply reaches handleSuccess.
     */
    public void changeGoodsCount(String commodityCode, int count) {
        Shop shop = AppApplication.getInstance().getShop();
        if (shop != null) {
            setTransparentLoading(true);
            ApiClient.getPlusAndMinShoppingCart(apiHandler, requestQueue, shop.getShopCode(), commodityCode, count);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("SMG_gouwuche");
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            case ApiClient.TAG_GET_SHOPPINGCART:
                LoadingUtil.showProgress(loadingForm, contentLayout, false);
                refreshCart(response);
                break;
            case ApiClient.TAG_PLUS_AND_MIN_GOOD:
                // Hidden before the code check, so the overlay also clears on a reply whose code
                // is not 200.
                setTransparentLoading(false);
                if (response.getCode() == 200) {
                    JSONObject jsonObject = response.getDataObject();
                    // Parsed here to read the two flags below; refreshCart parses the same data
                    // object again when the list is redrawn.
                    settlement = GsonUtil.fromJson2(Settlement.class, jsonObject.toString());
                    // When lastGoodsisNull and haveGoods are both true, only a toast is shown and
                    // the cart is not redrawn. Every other combination of the two flags redraws
                    // it.
                    if (settlement.isLastGoodsisNull()) {
                        if (settlement.isHaveGoods()) {
                            RepeatingToast.getInstance().show("商品不存在");
                            break;
                        } else {
                            refreshCart(response);
                            break;
                        }
                    } else {
                        refreshCart(response);
                    }
                } else {
                    RepeatingToast.getInstance().show("操作失败");
                }
                break;
            case ApiClient.TAG_UPDATE_SHOPPINGCART_SELECT:
                if (response.getCode() == 200) {
                    refreshCart(response);
                } else {
                    RepeatingToast.getInstance().show("操作失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the view from the reply's data object. With data, the list, both totals, the
     * select-all state and the item count on the settlement button all come from the new
     * settlement. Without data, the totals read zero and the cannot-settle notice shows, while
     * settlement keeps its earlier value.
     */
    private void refreshCart(ApiResponse response) {
        JSONObject jsonObject = response.getDataObject();
        // setFlags replaces the paint's flags, leaving strike-through as the one flag set, so the
        // original price is drawn crossed out.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (jsonObject != null) {
            settlement = GsonUtil.fromJson2(Settlement.class, jsonObject.toString());
            List<Cart> tempCartItems = settlement.getCartItems();
            setEmptyVisible(tempCartItems.size() == 0);
            cartItems.clear();
            cartItems.addAll(tempCartItems);
            cartAdapter.notifyDataSetChanged();
            // Each price goes through String.valueOf and then FormatUtils.formatPrice before the
            // yuan sign is put in front. For example, a promotion price of 12.5 becomes ¥ followed
            // by formatPrice("12.5").
            promotionPrice.setText(String.format("¥%1$s", FormatUtils.formatPrice(String.valueOf(settlement.getPromotionPrice()))));
            originalPrice.setText(String.format("¥%1$s", FormatUtils.formatPrice(String.valueOf(settlement.getOriginalPrice()))));
            cantSettlementView.setVisibility(View.GONE);
            checkAll.setChecked(settlement.isAllSelected());
            // The button label carries the count from getNum; for example, a num of 3 shows 结算(3).
            settlementButton.setText(String.format("结算(%1$s)", settlement.getNum()));
        } else {
            promotionPrice.setText(FormatUtils.formatPrice(String.format("¥%1$s", 0)));
            originalPrice.setText(FormatUtils.formatPrice(String.format("¥%1$s", 0)));
            cantSettlementView.setVisibility(View.VISIBLE);
            checkAll.setChecked(false);
        }
        // The crossed-out original price only shows when it differs from the promotion price. For
        // example, 10 against 8 shows it, while 10 against 10, or no settlement at all, hides it.
        originalPrice.setVisibility(settlement == null || settlement.getPromotionPrice() == settlement.getOriginalPrice() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void handleFailure(ApiResponse response) {

    }

    @Override
    public void handleTimeout(ApiResponse response) {

    }
}
