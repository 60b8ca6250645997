/*
 * Shows the checkout screen for either a fresh cart settlement or an existing unpaid order, then
 * drives payment by WeChat (type 1), Alipay (type 2) or account balance (type 4). Requests go out
 * through ApiClient and come back as tagged responses in handleSuccess, handleFailure and
 * handleTimeout. Many cases there issue the next request: settlement or order details, then
 * balance, then a password-state check for balance pay, then order-and-pay or wait-pay, then
 * handlePayResult. Fields such as payType, payPrice, orderCode, fromOrder and paid carry state
 * between these callbacks. Third-party pay results arrive through PayCallbacks or a status query
 * in onResume, and either pop to the completion screen or reload the order.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.OrderGoodListAdapter;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.pay.AliPayManager;
import com.zenbetec.maixiaopu.pay.PayCallbacks;
import com.zenbetec.maixiaopu.pay.PayInfo;
import com.zenbetec.maixiaopu.pay.WxPayManager;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.OrderInfo;
import com.zenbetec.maixiaopu.model.bean.Settlement;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.PreferenceStore;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.view.MyRecycleView;
import com.zenbetec.maixiaopu.view.PayPsdInputView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单并支付
 */
public class SettlementFragment extends ApiFragment implements View.OnClickListener {

    /**
     * Used by show() as the fragment tag when adding this screen, so the instance can be found in
     * the fragment manager under this name.
     */
    public static final String TAG = "SettlementFragment";
    /**
     * Passed with pbForm to LoadingUtil.setLoading each time a request starts and when its
     * response or failure arrives.
     */
    private ScrollView settlementScroll;
    /** 选择优惠券 */
    public static final int REQUEST_COUPON = 1010;
    /**
     * The three method radios are kept mutually exclusive by the code in onClick and in the select
     * helpers, which uncheck the other two each time.
     */
    private RadioButton weixinRadio, alipayRadio, balanceRadio;
    private RelativeLayout couponLayout;
    private TextView couponText, totalPriceText, shopNameText;
    private TextView expectSaveText, vipDiscountText, maixiangSaveText;
    private MyRecycleView goodsList;
    /**
     * Built once over the carts list; fillCarts and showOrderInfo change that same list in place
     * and then notify this adapter.
     */
    private OrderGoodListAdapter goodsAdapter;
    private TextView gradeText, payPriceText, balanceText;
    private TextView orderCodeText, orderStatusText, orderTimeText;
    private LinearLayout orderStatusLayout;
    private Button payButton;
    /** 付款倒计时 */
    private RelativeLayout countdownLayout, pbForm;
    /**
     * cantPayText is hidden whenever settlement or order data is shown, and made visible once the
     * five-minute payment window has passed.
     */
    private TextView countdownText, cantPayText;
    /** 付款倒计时 */
    private PayCountdownTimer countDownTimer;
    /**
     * Payment window for an existing order: 5 × 60 × 1000 = 300,000 ms, compared with server time
     * minus the order's creation time.
     */
    public static final long TIMEOUT_MILLIS = 5 * 60 * 1000L;
    /** 麦享支付 */
    private RelativeLayout maixiangLayout;
    /**
     * 支付方式：1:微信 2:支付宝 4:余额支付
     */
    private int payType;
    /**
     * Starts as the newInstance argument; handlePayResult overwrites it with the code from the pay
     * response, and later status queries, coupon loads and the completion screen use whatever
     * value it holds then.
     */
    private String orderCode;
    /**
     * Set by every pay path that reports success; onResume pops to the completion screen when it
     * is true and payType is WeChat, and initData skips reloading while it is true.
     */
    private boolean paid;
    /** 余额支付密码 */
    private Dialog pwdDialog;
    /**
     * Coupon id sent with the settlement request. null means no explicit choice; onActivityResult
     * sets "0" when the user clears the coupon, which also moves updateCouponText off the
     * auto-applied branch.
     */
    private String couponId;
    /**
     * Amount due, from the settlement's promotion price or the order's price; updateBalance
     * compares it with the balance to choose the payment method.
     */
    private double payPrice;
    /**
     * Voucher record sent with settlement and order-and-pay requests; showSettlement replaces it
     * with the server's value, so the order uses the voucher the settlement applied.
     */
    private String voucherMemberId;
    /**
     * Entry point from newInstance: 1 and 2 start from a cart settlement, any other value loads an
     * existing order by orderCode, and 2 also clears the whole back stack on completion. Stays 1
     * when no arguments are set.
     */
    private int entry = 1;
    // 结算的商品
    private List<Cart> carts;
    /**
     * registerPayCallback calls setCallback on this, so initData must assign it before
     * bindListeners runs.
     */
    private WxPayManager payManager;
    /**
     * Its pay callback is installed in onClick when the Alipay radio is tapped.
     */
    private AliPayManager alipayHelper;
    /**
     * Last parsed cart settlement; while it is null, submitOrder only re-enables the pay button.
     */
    private Settlement settlement;
    /**
     * Order details for the existing-order flow; the server-time response reads its creation date,
     * and showOrderInfo requests that time only after this has been parsed.
     */
    private OrderInfo orderInfo;
    /** 订单是否是从订单流中过来 */
    private boolean fromOrder;
    /**
     * Cleared by the WeChat failure callback so onResume does not query the status of a payment
     * already reported as failed.
     */
    private boolean checkPaidOnResume = true;
    /** 查询订单 */
    private boolean orderQuerying;
    private Dialog loadingDialog;
    /**
     * Holds the delayed new-customer coupon post so onDestroy can remove it.
     */
    private Handler handler;
    /**
     * Store from the application singleton; when it is null, settlement loading and ordering stop
     * with a relocate prompt.
     */
    private Shop shop;
    /**
     * Boxed so null means the balance has not loaded yet; updateBalance does nothing until it is
     * set.
     */
    private Double balance;
    /**
     * Turned off by showOrderInfo, so an existing order never opens the coupon picker.
     */
    private boolean canSelectCoupon = true;
    /** 用于标识是否是默认优惠券 */
    private boolean useDefaultCoupon = true;
    /**
     * Cart coupons from the coupon request; the coupon row opens the picker only when this holds
     * at least one usable coupon.
     */
    private List<CouPon> coupons;

    /**
     * 新建该fragment实例的方法
     */
    public static SettlementFragment newInstance(int entry, String orderCode) {

        SettlementFragment fragment = new SettlementFragment();
        Bundle args = new Bundle();
        args.putInt("entry", entry);
        args.putString("orderCode", orderCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the contents of fl_container and adds the transaction to the back stack, so back
     * returns to the previous screen.
     */
    public static void show(AppCompatActivity activity, int entry, String orderCode) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = SettlementFragment.newInstance(entry, orderCode);
        fragmentManager.beginTransaction()
                .addToBackStack(null).replace(R.id.fl_container, fragment, SettlementFragment.TAG)
                .commit();
    }

    /**
     * Without arguments entry stays 1 and orderCode null, which selects the settlement flow.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            entry = getArguments().getInt("entry");
            orderCode = getArguments().getString("orderCode");
        }

    }

    /**
     * The steps run in this order because initData creates goodsAdapter, which initGoodsList
     * attaches, and payManager, which bindListeners registers a callback on. Inflating with a null
     * parent means the root layout parameters from XML are not applied against a container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View view = mInflater.inflate(R.layout.fragment_order_confirm, null, false);
        findViews(view);
        initData();
        initGoodsList();
        bindListeners();
        return view;
    }

    /**
     * Fields survive while the fragment is on the back stack, so when the view is rebuilt, as
     * after returning from the coupon picker, this runs again and reloads with the current
     * couponId and voucherMemberId. Nothing is reloaded once paid is true.
     */
    private void initData() {
        shop = AppApplication.getInstance().getShop();
        if (!paid) {
            if (carts == null) {
                carts = new ArrayList<>();
            }
            payManager = WxPayManager.getInstance(getActivity());
            alipayHelper = AliPayManager.getInstance(getActivity());
            // entry 1、2 走结算，其余按订单号加载
            if (entry == 1 || entry == 2) {
                loadSettlement();
            } else {
                loadOrder();
            }
            // Created once and reused when the view is rebuilt; it wraps the same carts list that
            // later responses refill.
            if (goodsAdapter == null) {
                goodsAdapter = new OrderGoodListAdapter(getActivity(), carts);
            }
        }

    }

    /**
     * 初始化商品列表
     */
    private void initGoodsList() {
        // An empty shop name falls back to a fixed display name.
        if (shop != null) {
            shopNameText.setText(TextUtils.isEmpty(shop.getShopName()) ? "小麦铺" : shop.getShopName());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        goodsList.setLayoutManager(layoutManager);
        goodsList.setAdapter(goodsAdapter);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        weixinRadio.setOnClickListener(this);
        alipayRadio.setOnClickListener(this);
        balanceRadio.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        maixiangLayout.setOnClickListener(this);

        // WeChat is the starting method; a later balance response may switch to balance through
        // updateBalance.
        weixinRadio.setChecked(true);
        payType = 1;
        registerPayCallback();
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Without a located store no order is placed and the user is asked to relocate.
                if (shop != null) {
                    submitOrder();
                } else {
                    RepeatingToast.getInstance().show("请重新定位门店");
                }
            }
        });
    }

    private void findViews(View view) {
        weixinRadio = (RadioButton) view.findViewById(R.id.rb_weixin);
        alipayRadio = (RadioButton) view.findViewById(R.id.rb_zhifubao);
        balanceRadio = (RadioButton) view.findViewById(R.id.rb_balance);
        vipDiscountText = (TextView) view.findViewById(R.id.tv_vip_discount_price);
        couponLayout = (RelativeLayout) view.findViewById(R.id.rl_select_coupon);
        couponText = (TextView) view.findViewById(R.id.tv_coupon);
        totalPriceText = (TextView) view.findViewById(R.id.tv_tootle_price);
        shopNameText = (TextView) view.findViewById(R.id.tv_shop_name);
        goodsList = (MyRecycleView) view.findViewById(R.id.mrv_goods);
        gradeText = (TextView) view.findViewById(R.id.tv_grade);
        payPriceText = (TextView) view.findViewById(R.id.tv_pay_price);
        payButton = (Button) view.findViewById(R.id.tv_to_pay);
        balanceText = (TextView) view.findViewById(R.id.tv_balance_little);
        countdownText = (TextView) view.findViewById(R.id.tv_time_countdown);
        countdownLayout = (RelativeLayout) view.findViewById(R.id.rl_time_countdown);
        orderStatusLayout = (LinearLayout) view.findViewById(R.id.ll_order_status);
        orderCodeText = (TextView) view.findViewById(R.id.tv_order_code);
        orderStatusText = (TextView) view.findViewById(R.id.tv_order_status);
        orderTimeText = (TextView) view.findViewById(R.id.tv_order_time);
        cantPayText = (TextView) view.findViewById(R.id.tv_cant_pay);
        settlementScroll = (ScrollView) view.findViewById(R.id.sv_settlement);
        pbForm = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        // 麦享
        maixiangLayout = (RelativeLayout) view.findViewById(R.id.rl_maixiang);
        expectSaveText = (TextView) view.findViewById(R.id.tv_expect_save);
        maixiangSaveText = (TextView) view.findViewById(R.id.tv_maixiang_save);
    }

    /**
     * 加载预下单信息
     */
    private void loadSettlement() {
        // Settlement, cart coupons and balance are requested together and may answer in any order.
        // If the balance arrives first, payPrice is still 0 and balance-only mode is chosen, but
        // showSettlement calls updateBalance again with the real amount.
        if (shop != null) {
            ApiClient.getCartSettlement(apiHandler, requestQueue, shop.getShopCode(), voucherMemberId, couponId);
            ApiClient.getShoppingCartCoupon(apiHandler, requestQueue, shop.getShopCode());
            ApiClient.getBalance(apiHandler, requestQueue);
            LoadingUtil.setLoading(pbForm, settlementScroll, true);
        } else {
            RepeatingToast.getInstance().show("请重新定位门店");
        }



    }

    // 获取订单信息
    private void loadOrder() {
        // Setting fromOrder switches later pay taps and pay responses to the existing-order path,
        // including when a failed payment reloads the order.
        fromOrder = true;
        ApiClient.getOrderByOrderCode(apiHandler, requestQueue, orderCode);
        LoadingUtil.setLoading(pbForm, settlementScroll, true);
    }

    /**
     * Fills the screen from an existing unpaid order; it also requests server time for the
     * countdown and the balance, and locks coupon choice.
     */
    private void showOrderInfo(OrderInfo orderInfo) {
        payButton.setVisibility(View.VISIBLE);
        cantPayText.setVisibility(View.GONE);
        ApiClient.getNowDate(apiHandler, requestQueue);
        ApiClient.getBalance(apiHandler, requestQueue);
        LoadingUtil.setLoading(pbForm, settlementScroll, true);
        canSelectCoupon = false;
        totalPriceText.setText(String.format("共计:¥ %1$s", FormatUtils.formatMoney(String.valueOf(orderInfo.getOriginalPrice()))));
        payPriceText.setText(String.format("¥ %1$s", FormatUtils.formatMoney(String.valueOf(orderInfo.getPrice()))));

        User user = AppApplication.getInstance().getCurrentUser();
        if (user != null) {
            // The user level indexes the five grade names, from 0 for registered members up to 4.
            int level = Integer.parseInt(user.getLevel());
            String[] grades = {"注册会员", "青铜会员", "白银会员", "黄金会员", "钻石会员"};
            gradeText.setText(grades[level]);
        }

        // 添加VIP节省, 优惠券节省
        double couponPrice = orderInfo.getCouponPrice();
        // The VIP saving is what is left after the coupon: original 50.00, price 40.00 and coupon
        // 5.00 give 5.00.
        double vipPrice = orderInfo.getOriginalPrice() - orderInfo.getPrice() - couponPrice;
        vipDiscountText.setText(String.format("-¥%1$s", FormatUtils.formatMoney(FormatUtils.formatPrice(vipPrice))));
        // 显示优惠券
        if (couponPrice == 0.00) {
            couponText.setText("无可用优惠券");
            couponText.setTextColor(mainActivity.getResources().getColor(R.color.gray_date_time));
        } else {
            couponText.setTextColor(mainActivity.getResources().getColor(R.color.red_price));
            couponText.setText(String.format("-¥%1$s", FormatUtils.formatMoney(FormatUtils.formatPrice(couponPrice))));
        }

        // Order goods replace the list contents in place, so the adapter built over carts sees
        // them.
        List<Cart> goods = orderInfo.getOrderGoods(); // 获取订单中的商品明细
        if (goods != null) {
            carts.clear();
            carts.addAll(goods);
            goodsAdapter.notifyDataSetChanged();
        }
        orderStatusLayout.setVisibility(View.VISIBLE);


        orderCodeText.setText(orderInfo.getOrderCode());
        orderStatusText.setText("待付款");
        String time = FormatUtils.formatDate(orderInfo.getCreateDate());
        orderTimeText.setText(time);
    }

    /**
     * Used when the amount due is 0: the third-party methods are disabled and balance is selected,
     * matching submitOrder's rule that a zero amount must go through balance.
     */
    private void payByBalanceOnly() {
        alipayRadio.setEnabled(false);
        weixinRadio.setEnabled(false);
        selectBalancePay();
    }

    /**
     * Entry 2 pops every back-stack entry; other entries pop only the top one. The completion
     * screen is then added and executePendingTransactions runs the queued transactions at once.
     * Any exception is printed and otherwise ignored, leaving the screen as it was.
     */
    private void finishAndPop() {
        try {
            if (entry == 2) {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getFragmentManager().popBackStack(null, 0);
            }
            /** 跳订单完成页面 */
            OrderCompleteFragment.show(mainActivity, orderCode);
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each radio tap records an analytics event, clears the other two radios and sets payType.
        switch (view.getId()) {
            case R.id.rb_weixin:
                StatService.trackCustomKVEvent(getActivity(), "SMG_btweixinzhifu", null);
                balanceRadio.setChecked(false);
                alipayRadio.setChecked(false);
                payType = 1;
                break;
            case R.id.rb_zhifubao:
                StatService.trackCustomKVEvent(getActivity(), "SMG_btzhifubao", null);
                weixinRadio.setChecked(false);
                balanceRadio.setChecked(false);
                payType = 2;
                // 支付宝支付
                alipayHelper.setCallback(new PayCallbacks.PayCallback() {
                    @Override
                    public void onPaySuccess(int channel, int payType) {
                        paid = true;
                        loadFirstOrderCoupons(orderCode);
                        finishAndPop();
                    }

                    @Override
                    public void onPayFailure(int channel, int payType) {
                        paid = false;
                        AppApplication.getInstance().setPaying(false);
                        loadOrder();
                    }
                });

                break;
            case R.id.rl_select_coupon:
                if (canSelectCoupon) {
                    // The picker opens only when coupons have loaded and at least one isCanUse;
                    // its choice comes back through onActivityResult with REQUEST_COUPON.
                    if (coupons != null && coupons.size() != 0 && hasUsableCoupon(coupons)) { // 当有可用可惠卷显示时才跳转
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // The settlement's applied voucher, or null before a settlement loads, is
                        // passed as the current selection.
                        String voucherMemberId = settlement == null ? null : settlement.getVoucherMemberId();
                        Fragment fragment = SelectCouponFragment.newInstance(coupons, voucherMemberId);
                        fragment.setTargetFragment(this, REQUEST_COUPON);
                        fragmentManager.beginTransaction()
                                .replace(R.id.fl_container, fragment, SelectCouponFragment.FRAGMENT_TAG)
                                .addToBackStack(null).commitAllowingStateLoss();
                    } else {
                        couponText.setText("无可用优惠券");
                        RepeatingToast.getInstance().show("没有可用优惠券");
                    }
                }
                break;
            case R.id.rl_maixiang:
                MaiXiangDetailFragment.show(mainActivity);
                break;
            case R.id.rb_balance:
                StatService.trackCustomKVEvent(getActivity(), "SMG_btyue", null);
                weixinRadio.setChecked(false);
                alipayRadio.setChecked(false);
                payType = 4;
                break;
            default:
                break;
        }

    }

    /**
     * 决策流程，确定是用商品码支付，还是订单支付
     */
    private void submitOrder() {
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "SMG_querendingdan");
        // The button stays disabled until a response, failure, timeout or dialog-dismiss handler
        // or one of the rejecting branches below enables it again.
        payButton.setEnabled(false);
        // For an existing order the status is queried first; the TAG_QUERY_ORDER_STATU case pays
        // only when the order is not already SUCCESS, and orderQuerying tells this tap apart from
        // a resume check.
        if (fromOrder) { // 从订单中入口进来
            if (!TextUtils.isEmpty(orderCode)) {
                orderQuerying = true;
                ApiClient.queryOrderStatu(apiHandler, requestQueue, orderCode);
            }

        } else {
            if (settlement != null) {
                // Settlement rules: a negative amount is rejected, zero can be paid only by
                // balance, and a positive amount paid by balance goes through the password-state
                // check first.
                if (settlement.getPromotionPrice() >= 0) {
                    if (settlement.getPromotionPrice() == 0) {
                        if (payType == 4) {
                            // 检查余额支付密码
                            ApiClient.getBalanceFreepayPwdState(apiHandler, requestQueue);
                            LoadingUtil.setLoading(pbForm, settlementScroll, true);
                        } else {
                            RepeatingToast.getInstance().show("支付金额为0,请使用余额支付");
                            payButton.setEnabled(true);
                        }
                    } else {
                        if (payType == 4) {
                            // 检查余额支付密码
                            ApiClient.getBalanceFreepayPwdState(apiHandler, requestQueue);
                        } else {
                            // The TAG_ORDER_AND_PAY_V1 response goes to handlePayResult, which
                            // launches payManager or alipayHelper with the returned payload.
                            ApiClient.orderAndPayV1(apiHandler, requestQueue, voucherMemberId, 3, shop.getShopCode(), payType);
                            LoadingUtil.setLoading(pbForm, settlementScroll, true);
                        }
                    }
                } else {
                    RepeatingToast.getInstance().show("支付金额异常");
                    payButton.setEnabled(true);
                }

            } else {
                payButton.setEnabled(true);
            }
        }
    }


    private void registerPayCallback() {
        // WeChat success only records paid and fetches new-customer coupons; the pop happens in
        // onResume once the user is back. Failure clears the app-wide paying flag, stops the
        // resume-time status query and reloads the order.
        payManager.setCallback(new PayCallbacks.PayCallback() {
            @Override
            public void onPaySuccess(int channel, int payType) {
                paid = true;
                loadFirstOrderCoupons(orderCode);
                RepeatingToast.getInstance().show("支付成功");
            }

            @Override
            public void onPayFailure(int channel, int payType) {
                checkPaidOnResume = false;
                paid = false;
                AppApplication.getInstance().setPaying(false);
                loadOrder();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COUPON:
                // Records that the user made an explicit coupon choice.
                useDefaultCoupon = false;
                Bundle bundle = data.getExtras();
                CouPon coupon = (CouPon) bundle.getSerializable("coupon");
                // A null coupon means the user chose none: voucherMemberId becomes an empty string
                // and couponId "0". A chosen coupon clears couponId and sends its voucher record
                // instead. Both take effect on the next settlement load.
                if (coupon == null) {
                    voucherMemberId = "";
                    couponId = "0";
                } else {
                    couponId = null;
                    voucherMemberId = coupon.getVoucherMemberId();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("SMG_querendingdan");
        setTitle("订单支付");
        // WeChat success is finished here rather than in its callback, after the user returns to
        // this screen.
        if (payType == 1 && paid) {
            finishAndPop();
        }
        // The paying flag is set just before WeChat pay is launched; if no callback has settled
        // the result, the server status is checked on return.
        if (!paid && AppApplication.getInstance().isPaying() && checkPaidOnResume) {
            // 查询支付结果
            if (!TextUtils.isEmpty(orderCode)) {
                ApiClient.queryOrderStatu(apiHandler, requestQueue, orderCode);
            }
        }
    }

    @Override
    public void onPause() {
        com.umeng.analytics.MobclickAgent.onPageEnd("SMG_querendingdan");
        super.onPause();
    }

    /**
     * 获取新人券列表
     */
    private void loadFirstOrderCoupons(String orderCode) {
        // The response arrives as TAG_FIRST_ORDER_COUPON and goes to handleCoupons.
        ApiClient.getFirstOrderCoupon(apiHandler, requestQueue, orderCode);
    }

    /**
     * Shows new-customer coupons 500 ms later when the activity is not finishing and the list is
     * non-empty; the post is kept in handler so onDestroy can remove it.
     */
    private void handleCoupons(ApiResponse response) {
        // 保存新人券
        JSONArray array = response.getDataArray();
        if (array != null) {
            final List<CouPon> couponList = GsonUtil.fromJsonList(array.toString(), CouPon.class);
            boolean activityFinishing = mainActivity.isFinishing();
            if (!activityFinishing && couponList.size() > 0) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNewCoupons(couponList);
                    }
                }, 500);
            }
        }
    }

    /**
     * 弹新人券
     *
     * @param couponList
     */
    private void showNewCoupons(List<CouPon> couponList) {
        // The app-wide flag is cleared before the dialog opens.
        AppApplication.getInstance().setShowNewCoupon(false);
        LoadingUtil.showCouponDialog(mainActivity, couponList, LoadingUtil.TYPE_FIRST_ORDER);
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        // Each tag is the response to one ApiClient call; several cases send the next request, so
        // the payment flow is a chain across calls to this method.
        switch (response.getType()) {
            // 获取结算信息
            case ApiClient.TAG_GET_SHOPPINGCART_SETTLEMENT:
                LoadingUtil.setLoading(pbForm, settlementScroll, false);
                // Only selected cart items are kept by fillCarts before the totals are shown.
                if (response.getCode() == 200) {
                    JSONObject obj = response.getDataObject();
                    if (obj != null) {
                        settlement = GsonUtil.fromJson2(Settlement.class, obj.toString());
                        List<Cart> cartList = settlement.getCartItems();
                        fillCarts(cartList);
                        showSettlement(settlement);
                    }
                } else {
                    RepeatingToast.getInstance().show("获取结算信息错误,请重试");
                }
                break;
            // 检查用户人脸照片
            case ApiClient.TAG_GET_USER_INFO:
                // Face-photo prompt: shown when the user has no face image and more than 60 × 24 ×
                // 1000 = 1,440,000 ms (24 minutes) have passed since the stored time. The stored
                // time defaults to 0, so the first check shows it, and the new time is saved
                // before showing.
                JSONObject userObject = response.getDataObject();
                if (userObject != null) {
                    User currentUser = AppApplication.getInstance().getCurrentUser();
                    User user = GsonUtil.fromJson2(User.class, userObject.toString());
                    if (currentUser != null) {
                        long lastTime = (Long) PreferenceStore.getValue("lastTime", Long.valueOf(0));
                        long currentTime = System.currentTimeMillis();
                        if (TextUtils.isEmpty(user.getFaceImg())) {
                            if ((currentTime - lastTime) > (60 * 24 * 1000)) {
                                PreferenceStore.putValue("lastTime", Long.valueOf(currentTime));
                                showUploadFaceDialog();
                            }

                        }
                    }

                }
                break;
            // 购物车优惠券列表
            case ApiClient.TAG_GET_SHOPPINGCART_COUPON:
                saveCoupons(response);
                break;
            //  请求下单购买接口
            case ApiClient.TAG_CREATE_ORDER_NEW:
                // Settlement flow: the response carries the pay result. Order flow: with a store
                // and order details it goes on to the balance password-state check.
                LoadingUtil.setLoading(pbForm, settlementScroll, false);
                payButton.setEnabled(true);
                if (!fromOrder) {
                    handlePayResult(response);
                } else {
                    if (shop != null && orderInfo != null) {
                        ApiClient.getBalanceFreepayPwdState(apiHandler, requestQueue);
                    }
                }
                break;
            // 请求第三方接口支付
            case ApiClient.TAG_ORDER_AND_PAY_V1:
                // Settlement flow: the pay result is handled here. Order flow: wait-pay is
                // requested for the existing order's code with the chosen payType.
                LoadingUtil.setLoading(pbForm, settlementScroll, false);
                payButton.setEnabled(true);
                if (!fromOrder) {
                    handlePayResult(response);
                } else {
                    if (shop != null && orderInfo != null) {
                        ApiClient.doWaitPayV1(apiHandler, requestQueue, orderInfo.getOrderCode(), payType, 3);
                    }
                }
                break;
            // 支付结果
            case ApiClient.TAG_REP_PAY:
            // Repeat-pay and wait-pay responses share handlePayResult with order-and-pay.
            case ApiClient.TAG_DO_WAIT_PAY_V1:
                LoadingUtil.setLoading(pbForm, settlementScroll, false);
                handlePayResult(response);
                break;
            // 获取支付情况
            case ApiClient.TAG_QUERY_ORDER_STATU:
                LogUtil.i(response.getResponseBody());
                // The raw body's obj field holds the status text; only exactly "SUCCESS" counts as
                // paid.
                String body = response.getResponseBody();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String result = jsonObject.getString("obj");
                    if (result.equals("SUCCESS")) {
                        paid = true;
                        // 获取新人券列表
                        loadFirstOrderCoupons(orderCode);
                        RepeatingToast.getInstance().showLong("支付成功");
                        finishAndPop();
                    } else {
                        // A pay tap on an existing order reaches this branch with orderQuerying
                        // set: balance first checks password state, other methods request
                        // wait-pay. Otherwise the failure is reported and the order reloaded.
                        if (fromOrder && orderQuerying) { //  从订单里跳转进来且再次支付
                            if (payType == 4) {
                                ApiClient.getBalanceFreepayPwdState(apiHandler, requestQueue);
                                return;
                            }
                            ApiClient.doWaitPayV1(apiHandler, requestQueue, orderCode, payType, 3);
                            LoadingUtil.setLoading(pbForm, settlementScroll, true);
                        } else {
                            RepeatingToast.getInstance().show("支付失败");
                            loadOrder();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 获取订单详情
            case ApiClient.TAG_GET_ORDER_BY_ORDERCODE:
                LoadingUtil.setLoading(pbForm, settlementScroll, false);
                payButton.setEnabled(true);
                JSONObject jsonObject = response.getDataObject();
                if (jsonObject != null) {
                    orderInfo = GsonUtil.fromJson2(OrderInfo.class, jsonObject.toString());
                    if (orderInfo != null) {
                        // payPrice is set before showOrderInfo requests the balance, so
                        // updateBalance compares against the order's price.
                        payPrice = orderInfo.getPrice();
                    }
                    showOrderInfo(orderInfo);
                }
                break;
            // 获取服务器当前时间，订单创建超过5分钟后禁止支付
            case ApiClient.TAG_NOW_DATE:
                LogUtil.i(response.getResponseBody());
                if (response.getCodeText().equals("200")) {
                    // Example: created at 1,000,000 and server time 1,120,000 gives diff 120,000
                    // ms, so the timer runs for 180,000 ms. The timer is built once; later
                    // responses call start again on that instance, with the duration computed the
                    // first time.
                    long createDate = orderInfo.getCreateDate();
                    String json = response.getResponseBody();
                    JSONObject object = null;
                    try {
                        object = new JSONObject(json);
                        long nowDate = object.getLong("obj");
                        long diff = nowDate - (long) createDate;
                        if (diff > TIMEOUT_MILLIS) {
                            cantPayText.setVisibility(View.VISIBLE);
                            countdownLayout.setVisibility(View.VISIBLE);
                            countdownText.setText("订单已超时");
                        } else {
                            countdownLayout.setVisibility(View.VISIBLE);
                            if (countDownTimer == null) {
                                countDownTimer = new PayCountdownTimer(TIMEOUT_MILLIS - diff, 1000);
                            }
                            countDownTimer.start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 获取余额
            case ApiClient.TAG_GET_BALANCE:
                // The formatted text set here is replaced at once by updateBalance, which also
                // chooses the payment method against payPrice.
                LoadingUtil.setLoading(pbForm, settlementScroll, false);
                JSONObject balanceObject = response.getDataObject();
                if (balanceObject != null) {
                    try {
                        String balanceStr = balanceObject.getString("balance");
                        balance = Double.parseDouble(balanceStr);
                        balanceText.setText(String.format("（余额：%1$s元）", FormatUtils.formatMoney(balanceStr)));
                        updateBalance();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case ApiClient.TAG_FIRST_ORDER_COUPON:
                handleCoupons(response);
                LogUtil.i(response.getResponseBody());
                break; // 获取新人券列表
            // 余额支付密码状态
            case ApiClient.TAG_GET_BALANCE_FREEPAY_STATE:
                // Status 1 or 2 lets payment go ahead; 0 opens the six-digit password dialog,
                // whose check (TAG_CHECK_BALANCE_PWD) then continues the same way. Other values
                // trigger nothing further.
                if (response.getCode() == 200) {
                    try {
                        int statu = response.getDataObject().getInt("BALANCE");
                        if (statu == 2 || statu == 1) {
                            if (fromOrder) {
                                ApiClient.doWaitPayV1(apiHandler, requestQueue, orderCode, payType, 3);
                                LoadingUtil.setLoading(pbForm, settlementScroll, true);
                            } else if (shop != null) {
                                ApiClient.orderAndPayV1(apiHandler, requestQueue, voucherMemberId, 3, shop.getShopCode(), payType);
                                LoadingUtil.setLoading(pbForm, settlementScroll, true);
                            } else {
                                RepeatingToast.getInstance().show("请重新定位门店");
                            }
                        } else if (statu == 0) {
                            // 余额还未被设置
                            showPwdDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
            // 校验余额支付密码
            case ApiClient.TAG_CHECK_BALANCE_PWD:
                // On success the dialog is cancelled, which also runs its dismiss listener and
                // re-enables payButton, and then the balance payment is sent for the existing
                // order or the settlement.
                if (response.getCode() == 200) {
                    if (pwdDialog != null && pwdDialog.isShowing()) {
                        pwdDialog.cancel();
                    }

                    if (fromOrder) {
                        ApiClient.doWaitPayV1(apiHandler, requestQueue, orderInfo.getOrderCode(), payType, 3);
                        LoadingUtil.setLoading(pbForm, settlementScroll, true);
                    } else {
                        if (shop != null) {
                            ApiClient.orderAndPayV1(apiHandler, requestQueue, voucherMemberId, 3, shop.getShopCode(), payType);
                            LoadingUtil.setLoading(pbForm, settlementScroll, true);
                        } else {
                            RepeatingToast.getInstance().show("请重新定位门店");
                        }
                    }

                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
            default:
                break;
        }
    }

    private void showPwdDialog() {
        // A new dialog is built on each call and replaces the field.
        pwdDialog = LoadingDialog.createDialogCancelable(getActivity(), R.layout.input_pwd_dialog, false);
        final PayPsdInputView inputView = (PayPsdInputView) pwdDialog.findViewById(R.id.input_view);
        ImageView cancel = (ImageView) pwdDialog.findViewById(R.id.iv_cancel);
        inputView.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdDialog.isShowing()) {
                    pwdDialog.dismiss();
                }
            }
        });
        // Each text change that leaves exactly six characters sends a password check.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputView.getPasswordString().length() == 6) {
                    ApiClient.checkBalancePwd(apiHandler, requestQueue, inputView.getPasswordString());
                }
            }
        });
        // Keeps the soft keyboard visible for the input.
        pwdDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Dismissing by any route, including cancel after a successful check, re-enables payButton
        // and hides the keyboard.
        pwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                payButton.setEnabled(true);
                FormatUtils.hideKeyboard(getActivity());
            }
        });
        pwdDialog.show();
    }

    public void showUploadFaceDialog() {
        // Either button closes the dialog; the upload button also records an event and opens the
        // face screen.
        final Dialog dialog = LoadingDialog.createDialog(mainActivity, R.layout.dialog_upload_face_img);
        TextView upload = (TextView) dialog.findViewById(R.id.tv_upload);
        ImageButton ib = (ImageButton) dialog.findViewById(R.id.ib_cancel);
        upload.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
                StatService.trackCustomKVEvent(mainActivity, "SMG_btdingdanrenlian", null);
                FaceFragment.show(mainActivity);
            }
        });
        ib.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void showReorderDialog(String content) {
        // The positive button closes the dialog and pops only the top back-stack entry.
        final Dialog dialog = LoadingDialog.createTwoButtonDialog(getActivity(), R.layout.normal_dialog2, content, "重新下单");
        TextView tv_pos = (TextView) dialog.findViewById(R.id.tv_pos);

        tv_pos.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
                getFragmentManager().popBackStack(null, 0);
            }
        });
        dialog.show();
    }

    /**
     * 更新优惠券文本
     */

    private void updateCouponText() {
        // autoFlag 1 and 2 both show no coupon. With 3 the auto-applied amount shows only while
        // couponId is empty: null at first and after picking a coupon, but "0" after clearing,
        // which falls to the last branch. Any other flag says coupons are available.
        if (settlement != null) {
            int autoFlag = settlement.getAutoFlag();
            if (autoFlag == 1) {
                couponText.setText("无可用优惠券");
                couponText.setTextColor(mainActivity.getResources().getColor(R.color.gray_date_time));
            } else if (autoFlag == 2) {
                couponText.setText("无可用优惠券");
                couponText.setTextColor(mainActivity.getResources().getColor(R.color.gray_date_time));
            } else if (autoFlag == 3 && TextUtils.isEmpty(couponId)) {
                couponText.setText(String.format("- ¥%1$s", FormatUtils.formatMoney(String.valueOf(settlement.getCouponPrice()))));
                couponText.setTextColor(mainActivity.getResources().getColor(R.color.red_price));
            } else {
                //手动模式
                couponText.setText("有可用优惠券");
                couponText.setTextColor(mainActivity.getResources().getColor(R.color.red_price));
            }
        }


    }

    // 填充商品列表
    private void fillCarts(List<Cart> cartList) {
        // Settlement data makes the pay button visible again and hides the cannot-pay notice.
        payButton.setVisibility(View.VISIBLE);
        cantPayText.setVisibility(View.GONE);

        carts.clear();
        // Only items whose selected flag is set are kept: three items with two selected list two.
        for (int i = 0; i < cartList.size(); i++) {
            Cart cart = cartList.get(i);
            if (cart.iselected()) {
                carts.add(cart);
            }
        }

        goodsAdapter.notifyDataSetChanged();
    }

    // 保存购物车可用优惠券
    private void saveCoupons(ApiResponse response) {
        // A missing array keeps the list saved earlier.
        JSONArray arr = response.getDataArray();
        if (arr != null) {
            coupons = GsonUtil.fromJsonList(arr.toString(), CouPon.class);
        }
    }

    // 支付倒计时
    public class PayCountdownTimer extends CountDownTimer {

        /**
         * millisInFuture is the remaining part of the five-minute window, ticking every 1000 ms.
         */
        public PayCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 185,000 ms left gives minute 3 and second 5, padded to "3:05".
            long minute = millisUntilFinished / 1000 / 60;
            long second = millisUntilFinished / 1000 % 60;
            String secondStr = String.valueOf(second);
            if (second < 10) {
                secondStr = "0" + secondStr;
            }
            countdownText.setText(String.format("支付剩余时间 %1$s:%2$s", String.valueOf(minute), secondStr));
        }

        @Override
        public void onFinish() {
            // Shows the cannot-pay notice and the timeout label.
            cantPayText.setVisibility(View.VISIBLE);
            countdownText.setText("订单已超时");

        }
    }

    /**
     * Both third-party radios are enabled first, undoing any earlier balance-only state. Examples:
     * payPrice 30 with balance 20 disables balance and picks WeChat; payPrice 0 forces balance
     * only; payPrice 15 with balance 20 selects balance.
     */
    private void updateBalance() {
        if (balance != null) {
            alipayRadio.setEnabled(true);
            weixinRadio.setEnabled(true);
            if (payPrice > balance) {
                balanceRadio.setEnabled(false);
                balanceText.setText(String.format("(余额不足,剩余%1$s元)", FormatUtils.formatMoney(String.valueOf(balance))));
                balanceText.setTextColor(mainActivity.getResources().getColor(R.color.gray_date_time));
                // 恢复微信支付为默认支付方式
                selectWeixinPay();
            } else if (payPrice == 0) {
                balanceText.setText(String.format("(余额:%1$s元)", FormatUtils.formatMoney(String.valueOf(balance))));
                balanceText.setTextColor(mainActivity.getResources().getColor(R.color.gray_good_name));
                // 余额支付
                payByBalanceOnly();
            } else {
                balanceRadio.setEnabled(true);
                balanceText.setText(String.format("(余额:%1$s元)", FormatUtils.formatMoney(String.valueOf(balance))));
                balanceText.setTextColor(mainActivity.getResources().getColor(R.color.gray_good_name));
                selectBalancePay();
            }
        }
    }

    /**
     * setChecked does not fire the click listeners, so automatic selection records no analytics
     * event and installs no Alipay callback.
     */
    private void selectBalancePay() {
        balanceRadio.setChecked(true);
        weixinRadio.setChecked(false);
        alipayRadio.setChecked(false);
        payType = 4;
    }

    private void selectWeixinPay() {
        balanceRadio.setChecked(false);
        weixinRadio.setChecked(true);
        alipayRadio.setChecked(false);
        payType = 1;
    }

    /**
     * Stops at the first coupon with isCanUse; an empty list gives false.
     */
    private boolean hasUsableCoupon(List<CouPon> coupons) {
        boolean usable = false;
        for (int i = 0; i < coupons.size(); i++) {
            if (coupons.get(i).isCanUse()) {
                usable = true;
                break;
            }
        }
        return usable;
    }

    /**
     * payPrice must be set before updateBalance runs below, since that call chooses the method
     * from it.
     */
    private void showSettlement(Settlement settlement) {
        //设置结算值
        if (settlement != null) {
            payPrice = settlement.getPromotionPrice();
            totalPriceText.setText(String.format("共计:¥ %1$s", FormatUtils.formatMoney(String.valueOf(settlement.getOriginalPrice()))));
            payPriceText.setText(String.format("¥ %1$s", FormatUtils.formatMoney(String.valueOf(payPrice))));
            User user = AppApplication.getInstance().getCurrentUser();
            if (user != null) {
                try {
                    // A level that fails to parse or falls outside the five names is printed and
                    // leaves the grade label unchanged.
                    int level = Integer.parseInt(user.getLevel());
                    String[] grades = {"注册会员", "青铜会员", "白银会员", "黄金会员", "钻石会员"};
                    gradeText.setText(grades[level]);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //添加VIP节省, 优惠券节省
            vipDiscountText.setText(String.format("- ¥%1$s", FormatUtils.formatMoney(String.valueOf(settlement.getVipsavingPrice()))));
            // The server's applied voucher becomes the one sent when ordering.
            voucherMemberId = settlement.getVoucherMemberId();
            updateCouponText();
            // 更新余额状态
            updateBalance();
            showMaixiangSaving(settlement);
        }
    }

    private void showMaixiangSaving(Settlement settlement) {
        // Flag 1 shows the saving already applied; 2 shows a join offer, as an amount when
        // membership is cheaper, otherwise as the rate times ten (0.9 gives "9.0"); 3 hides the
        // row; other values change nothing.
        int mxFlag = settlement.getSupportMx();
        BigDecimal maixiangSavingAmount = settlement.getMxSavingAmount();
        if (mxFlag == 1) {
            maixiangSaveText.setText(String.format("- ¥%1$s", FormatUtils.formatMoney(String.valueOf(maixiangSavingAmount))));
        } else if (mxFlag == 2) {
            if (settlement.isMxCheaper()) {
                expectSaveText.setText(String.format("开通麦享会员再减¥ %1$s", FormatUtils.formatMoney(String.valueOf(maixiangSavingAmount))));
            } else {
                BigDecimal rate = settlement.getMxDisountRate();
                expectSaveText.setText(String.format("开通麦享会员享%1$s折优惠", String.valueOf(rate.doubleValue() * 10)));
            }
        } else if (mxFlag == 3) {
            maixiangLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The response either reports a settled status (type 1, not balance) or carries payreturn, the
     * pay payload. Status 1 means paid, 4 pending, and 2 shows the server message with a re-order
     * prompt. A missing key raises JSONException, which is printed and ends handling.
     */
    private void handlePayResult(ApiResponse response) {
        JSONObject jsonObject;
        LogUtil.i(response.getResponseBody());
        jsonObject = response.getDataObject();

        try {
            if (jsonObject != null) {
                orderCode = jsonObject.getString("orderCode");
                int type = jsonObject.getInt("type");
                if (type == 1 && payType != 4) {
                    int statu = jsonObject.getInt("status");
                    if (statu == 1) {
                        loadFirstOrderCoupons(orderCode);
                        paid = true;
                        finishAndPop();
                    } else if (statu == 4) {
                        RepeatingToast.getInstance().show("订单支付中...请稍后查看");
                    } else if (statu == 2) {
                        String msg = jsonObject.getString("msg");
                        showReorderDialog(msg);
                    }
                } else {
                    String payreturn = jsonObject.getString("payreturn");
                    if (!TextUtils.isEmpty(payreturn)) {
                        // Every slash is removed before the payload is parsed as WeChat data or as
                        // JSON for Alipay.
                        String obj = payreturn.replaceAll("/", "");
                        if (payType == 1) {
                            // Set before launching so onResume can query the status if no callback
                            // settles it.
                            AppApplication.getInstance().setPaying(true);
                            // 解析微信支付返回信息
                            PayInfo payInfo = PayInfo.parse(obj);
                            payManager.pay(payInfo);
                            LogUtil.i(payInfo.toString());
                        } else if (payType == 2) {
                            try {
                                jsonObject = new JSONObject(obj);
                                String orderStr = jsonObject.getString("orderStr");
                                // 解析支付宝返回信息
                                alipayHelper.pay(response, orderStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (payType == 4) {
                            try {
                                // For balance the payload is plain text; only the exact success
                                // text counts as paid, and anything else is shown as a message.
                                String result = jsonObject.getString("payreturn");
                                if (result.equals("余额支付成功")) {
                                    loadFirstOrderCoupons(orderCode);
                                    paid = true;
                                    RepeatingToast.getInstance().show("支付成功");
                                    finishAndPop();
                                } else {
                                    RepeatingToast.getInstance().show(result);
                                    paid = false;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {
        // Only the order-detail and order-creation requests re-enable the pay button here; other
        // failures just end the loading state.
        LoadingUtil.setLoading(pbForm, settlementScroll, false);
        switch (response.getType()) {
            case ApiClient.TAG_GET_ORDER_BY_ORDERCODE:
                payButton.setEnabled(true);
                break;
            case ApiClient.TAG_CREATE_ORDER_NEW:
                payButton.setEnabled(true);
                break;
            case ApiClient.TAG_ORDER_AND_PAY_V1:
                payButton.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        // Same handling as handleFailure, for requests that timed out.
        LoadingUtil.setLoading(pbForm, settlementScroll, false);
        switch (response.getType()) {
            case ApiClient.TAG_GET_ORDER_BY_ORDERCODE:
                payButton.setEnabled(true);
                break;
            case ApiClient.TAG_CREATE_ORDER_NEW:
                payButton.setEnabled(true);
                break;
            case ApiClient.TAG_ORDER_AND_PAY_V1:
                payButton.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Queued API messages and the delayed coupon post are removed, so none of them run against
        // this fragment after it is destroyed.
        if (apiHandler != null) {
            apiHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
