/*
 * Runs a recharge screen. On creation it requests the recharge plans and, when a shop is known,
 * that shop's activity status; the account balance is requested on each resume. Every reply
 * reaches handleSuccess, which dispatches on the response type tag. The user either picks a plan
 * from a three-column grid or types an amount, which is capped at 100000; either path can request
 * a promotion whose reply fills the credited-amount line. The recharge button creates either a
 * coupon-back order or a plain order. handlePayResult then either reports a finished status or
 * passes the returned payment data to the WeChat or Alipay manager chosen by payType, whose
 * success callback pops this fragment.
 */
package com.zenbetec.maixiaopu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.adapter.RechargeAdapter;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.pay.AliPayManager;
import com.zenbetec.maixiaopu.pay.PayCallbacks.PayCallback;
import com.zenbetec.maixiaopu.pay.PayInfo;
import com.zenbetec.maixiaopu.pay.WxPayManager;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.RechargeMoney;
import com.zenbetec.maixiaopu.model.bean.RechargeResult;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.view.ColorDividerDecoration;
import com.zenbetec.maixiaopu.view.MyRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends ApiFragment
{
    /**
     * Request code checked in onActivityResult; a result carrying it has its extras copied into
     * the invoice fields.
     */
    public static final int REQUEST_INVOICE = 1201;
    public static final String FRAGMENT_TAG = "RechargeFragment";

    private TextView firstRechargeText, getMoneyText, balanceText,
                   activityNameText, toRechargeButton;
    private EditText rechargeInput;
    private MyRecycleView rechargeList;
    private ScrollView scrollView;
    private RelativeLayout progressForm, activityLayout;

    private GestureDetector gestureDetector; // 声明Gesture控制器

    private RadioButton weixinRadio, alipayRadio;

    /**
     * payType 1 means WeChat and 2 means Alipay; it is sent with every order and decides how
     * handlePayResult reads payreturn. The two swipe values are the minimum travel in pixels and
     * speed in pixels per second for a fling to count.
     */
    private int payType = 1, swipeDistance = 300, swipeVelocity = 50;

    /**
     * initialInput lets the first programmatic fill of the input keep the grid selection.
     * hasPromotion is true when the plan list is non-empty and gates promotion lookups for typed
     * amounts. hasSustain comes from the activity check and, with an amount of at least 100,
     * selects the coupon-back order.
     */
    private boolean initialInput = true, hasPromotion, firstRecharge, paymentSuccess, hasSustain;

    /**
     * The invoice fields start empty and are only filled by onActivityResult.
     */
    private String invoiceTitle = "", invoiceContent = "", invoiceName = "", invoicePhone = "", platform = "app";

    /**
     * Set from a grid tap, from the first plan on list load, or from the parsed input when the
     * button is pressed; 0 means no usable amount.
     */
    private double rechargeAmount; // 充值金额

    /**
     * Horizontal directions are tested before vertical ones, so a diagonal fling that passes both
     * thresholds counts as left or right.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        // 此方法必须重写且返回真，否则onFling不起效 如果只是重写onFling，它根本不会被调用
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // GestureDetector can pass a null first event, so both events are checked before their
            // coordinates are read.
            if (e1 != null && e2 != null)
            {
                if (e1.getX() - e2.getX() > swipeDistance && Math.abs(velocityX) > swipeVelocity)
                { // Fling left
                } else if (e2.getX() - e1.getX() > swipeDistance && Math.abs(velocityX) > swipeVelocity)
                { // Fling right
                } else if (e1.getY() - e2.getY() > swipeDistance && Math.abs(velocityY) > swipeVelocity)
                { // Fling up
                } else if (e2.getY() - e1.getY() > swipeDistance && Math.abs(velocityY) > swipeVelocity)
                { // Fling down
                }
            }
            return false;
        }
    }

    private WxPayManager weixinPay;
    private AliPayManager alipay;

    private RechargeAdapter adapter;

    private List<RechargeMoney> rechargeMoneyList;

    public static RechargeFragment newInstance()
    {
        return new RechargeFragment();
    }

    /**
     * Replaces the container's fragment and adds the change to the back stack, so Back returns to
     * the previous screen. commitAllowingStateLoss lets it run after the activity saved its state,
     * at the cost of losing the transaction on restore.
     */
    public static void show(AppCompatActivity activity)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        RechargeFragment fragment = RechargeFragment.newInstance();
        manager.beginTransaction().addToBackStack(null).replace(R.id.fl_container, fragment, RechargeFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Order matters. Views must exist before listeners touch them, and initData creates the
        // adapter that setupListeners and setupRecyclerView both use.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recharge, container, false);
        initViews(rootView);
        initData();
        setupListeners();
        setupRecyclerView();
        return rootView;
    }

    private void initViews(View rootView)
    {
        activityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_activity);
        weixinRadio = (RadioButton) rootView.findViewById(R.id.rb_weixin);
        alipayRadio = (RadioButton) rootView.findViewById(R.id.rb_zhifubao);
        activityNameText = (TextView) rootView.findViewById(R.id.tv_activity_name);

        firstRechargeText = (TextView) rootView.findViewById(R.id.tv_first_recharge);
        getMoneyText = (TextView) rootView.findViewById(R.id.tv_get_money);
        balanceText = (TextView) rootView.findViewById(R.id.tv_my_balance);
        toRechargeButton = (TextView) rootView.findViewById(R.id.tv_to_recharge);
        rechargeInput = (EditText) rootView.findViewById(R.id.et_recharge);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_recharge);
        progressForm = (RelativeLayout) rootView.findViewById(R.id.rl_pb_form);

        rechargeList = (MyRecycleView) rootView.findViewById(R.id.rv_recharge);
    }

    private void initData()
    {
        initPayManagers();
        // The list and adapter fields outlive the view, so a view rebuilt from the back stack
        // reuses them instead of replacing the adapter.
        if (rechargeMoneyList == null)
            rechargeMoneyList = new ArrayList<>();
        if (adapter == null)
            adapter = new RechargeAdapter(getActivity(), rechargeMoneyList);
        loadData();
    }

    private void loadData()
    {
        // 获取充值方案
        ApiClient.getRechargeList(apiHandler, requestQueue);
        // 判断是否有活动
        Shop shop = AppApplication.getInstance().getShop();
        if (shop != null)
            ApiClient.checkSustain(apiHandler, requestQueue, shop.getShopCode(), 3);
        // Shows the loading overlay. The first reply of any type hides it, because handleSuccess,
        // handleFailure and handleTimeout all switch it off.
        LoadingUtil.toggleLoading(progressForm, scrollView, true);
    }

    private void initPayManagers()
    {
        weixinPay = WxPayManager.getInstance(getActivity());
        alipay = AliPayManager.getInstance(getActivity());
        // Only the WeChat callback is set here; the Alipay callback is set when the Alipay option
        // is clicked.
        weixinPay.setCallback(new PayCallback()
        {

            @Override
            public void onPayFailure(int channel, int payType)
            {
                paymentSuccess = false;
            }

            @Override
            public void onPaySuccess(int channel, int payType)
            {
                paymentSuccess = true;
                showRechargeSuccess();
            }
        });
    }

    private void setupListeners()
    {
        gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener());
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch on the scroll view is fed to the gesture detector, and its result is
                // returned as the listener's result.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // WeChat is checked by default, which matches the initial payType of 1.
        weixinRadio.setChecked(true);
        weixinRadio.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                StatService.trackCustomKVEvent(getActivity(), "SMG_btchongzhiw", null);
                weixinRadio.setChecked(true);
                alipayRadio.setChecked(false);
                payType = 1;
            }
        });
        alipayRadio.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                StatService.trackCustomKVEvent(getActivity(), "SMG_btchongzhiz", null);
                alipayRadio.setChecked(true);
                weixinRadio.setChecked(false);
                payType = 2;
                // A new Alipay callback is set on each click, replacing the previous one.
                alipay.setCallback(new PayCallback()
                {

                    @Override
                    public void onPayFailure(int channel, int payType)
                    {
                        paymentSuccess = false;
                    }

                    @Override
                    public void onPaySuccess(int channel, int payType)
                    {
                        paymentSuccess = true;
                        showRechargeSuccess();
                    }
                });
            }
        });
        rechargeInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String amountString = s.toString();

                // Empty text and a lone "." are skipped because Double.parseDouble rejects both.
                if (!TextUtils.isEmpty(amountString) && !".".equals(amountString)) {
                    // The first non-empty change keeps the grid selection, since it comes from the
                    // list load filling in plan 0. Every later change clears it, including changes
                    // made through setText.
                    if (initialInput) {
                        initialInput = false;
                    } else {
                        adapter.clearSelection();
                    }

                    // The cast truncates, so "250.8" becomes 250, and that whole number is what
                    // the promotion lookup receives.
                    int amount = (int) Double.parseDouble(amountString);
                    if (amount > 100000) {
                        // Writing "100000" runs this watcher again, this time with 100000.
                        rechargeInput.setText(String.valueOf(100000));
                        RepeatingToast.getInstance().show("超过限额10万");
                    }

                    if (hasPromotion)
                        ApiClient.getRechargePromotion(apiHandler, requestQueue, amount);
                }
            }
        });
        toRechargeButton.setOnClickListener(new SafeClickListener()
        {
            @Override
            protected void onSafeClick(View v)
            {
                // 友盟统计
                MobclickAgent.onEvent(getActivity(), "MG_BUTTONG_chongzhi");
                String amountString = rechargeInput.getText().toString();

                // The same empty and "." guard as the watcher. An amount of 0 falls through to the
                // prompt below.
                if (!TextUtils.isEmpty(amountString) && !".".equals(amountString))
                    rechargeAmount = Double.valueOf(amountString);
                else
                    rechargeAmount = 0;

                if (rechargeAmount > 0) {
                    Shop shop = AppApplication.getInstance().getShop();

                    // For example, 150 while an activity is running with a known shop creates a
                    // coupon-back order, while 50 creates a plain order. Both calls pass an empty
                    // string, payType and 3.
                    if (hasSustain && rechargeAmount >= 100 && shop != null)
                        ApiClient.createRechargeBackCouponOrder(apiHandler, requestQueue,
                                                                shop.getShopCode(), rechargeAmount,
                                                                "", payType, 3);
                    else
                        ApiClient.createRechargeOrder(apiHandler, requestQueue,
                                                      rechargeAmount, "", payType, 3);
                } else
                    RepeatingToast.getInstance().show("请输入充值金额");
            }
        });
        adapter.setOnItemClickListener(new RechargeAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The input is cleared before the formatted plan amount is written, and the cursor
                // is then moved to the end. This promotion lookup runs whether or not hasPromotion
                // is set.
                rechargeInput.setText("");
                rechargeAmount = rechargeMoneyList.get(position).getRechargeAmount();
                ApiClient.getRechargePromotion(apiHandler, requestQueue, (int) rechargeAmount);
                String amount = FormatUtils.formatNumber(String.valueOf(rechargeAmount));
                rechargeInput.setText(amount);
                rechargeInput.setSelection(amount.length());
            }
        });
    }

    private void setupRecyclerView()
    {
        // Three columns separated by a white divider of size 30.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        ColorDividerDecoration decoration = new ColorDividerDecoration(getActivity().getResources().getColor(R.color.white), 30);
        rechargeList.addItemDecoration(decoration);
        rechargeList.setLayoutManager(layoutManager);
        rechargeList.setAdapter(adapter);
    }

    /**
     * The body is parsed in two stages: the outer JSON's "obj" field holds JSON text, which is
     * parsed again. A "type" of 1 carries a final status; any other type carries "payreturn" for
     * the payment SDK. Any JSON error is only printed, so the user sees nothing.
     */
    private void handlePayResult(ApiResponse response)
    {
        LogUtil.log(response.getResponseBody());
        String rawData = response.getResponseBody();
        try {
            if (rawData != null) {
                // Every "/" is removed from the body, including any inside values, before it is
                // parsed.
                rawData = rawData.replaceAll("/", "");
                JSONObject object = new JSONObject(rawData);
                String resultString = object.getString("obj");
                JSONObject resultObject = new JSONObject(resultString);
                int type = resultObject.getInt("type");

                // Status 1 shows success, 4 shows the pending message and 2 shows the server's
                // "msg"; any other status does nothing.
                if (type == 1) {
                    int status = resultObject.getInt("status");
                    if (status == 1)
                        showRechargeSuccess();
                    else if (status == 4)
                        RepeatingToast.getInstance().show("支付中...请稍后查看");
                    else if (status == 2) {
                        String msg = resultObject.getString("msg");
                        RepeatingToast.getInstance().show(msg);
                    }
                } else {
                    String payreturn = resultObject.getString("payreturn");

                    if (payType == 1)
                    {
                        // An empty payreturn skips WeChat payment silently.
                        if (!TextUtils.isEmpty(payreturn)) {
                            PayInfo payInfo = PayInfo.parse(payreturn);
                            weixinPay.pay(payInfo);
                            LogUtil.log(payInfo.toString());
                        }
                    } else if (payType == 2) {
                        try {
                            JSONObject payInfo = new JSONObject(payreturn);
                            String orderStr = payInfo.getString("orderStr");
                            // The Alipay manager receives the whole response together with the
                            // "orderStr" value taken from payreturn.
                            alipay.pay(response, orderStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart("SMG_chongzhi");
        // The balance is requested on every resume, so it refreshes when the user comes back to
        // this screen.
        ApiClient.getBalance(apiHandler, requestQueue);
        setTitleText("充值");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd("SMG_chongzhi");
        FormatUtils.hideKeyboard(getActivity());
    }

    private void showRechargeSuccess()
    {
        // Posts to the UI thread, whichever thread the payment callback arrives on, and then pops
        // this fragment off the back stack.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RepeatingToast.getInstance().show("充值成功，预计10分钟内到账");
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void handleSuccess(ApiResponse response)
    {
        // Any successful reply hides the loading overlay before it is dispatched.
        LoadingUtil.toggleLoading(progressForm, scrollView, false);
        switch (response.getType())
        {
            case ApiClient.TAG_CHECK_SUSTAIN:
                if (response.getCode() == 200)
                    handleSustain(response);
                else
                    LogUtil.log(response.getDesc());
                break;
            // 查询我的账户余额
            case ApiClient.TAG_GET_BALANCE:
                JSONObject obj = response.getDataObject();
                if (obj != null)
                    try {
                        String myBalance = obj.getString("balance");
                        if (!TextUtils.isEmpty(myBalance))
                            balanceText.setText(String.format("%1$s元", myBalance));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                break;
            case ApiClient.TAG_TO_RECHARGE:
                // A reply that arrives after the input was emptied only prompts for an amount and
                // does not start payment.
                if (!TextUtils.isEmpty(rechargeInput.getText().toString()))
                    handlePayResult(response);
                else
                    RepeatingToast.getInstance().show("请输入充值金额");
                break;
            // Handled the same way as TAG_TO_RECHARGE.
            case ApiClient.TAG_CREATE_RECHARGE_ORDER:
                if (!TextUtils.isEmpty(rechargeInput.getText().toString()))
                    handlePayResult(response);
                else
                    RepeatingToast.getInstance().show("请输入充值金额");
                break;
            // 充值活动提示
            case ApiClient.TAG_GET_RECHARGE_PROMOTION:
                rechargeRecordSync(response);
                break;
            // 充值方案
            case ApiClient.TAG_GET_RECHARGE_LIST:
                LogUtil.log(response.getResponseBody());
                JSONObject rechargeObject = response.getDataObject();
                if (rechargeObject != null) {
                    RechargeResult rechargeResult = GsonUtil.fromJson2(RechargeResult.class, rechargeObject.toString());
                    List<RechargeMoney> results = rechargeResult.getResultList();
                    firstRecharge = rechargeResult.isFirst();

                    hasPromotion = results.size() > 0;
                    // With firstRecharge true and three plans, the first-recharge banner shows and
                    // the amount input is hidden, so only the grid is offered. With no plans, the
                    // input stays visible.
                    firstRechargeText.setVisibility(firstRecharge && hasPromotion ? View.VISIBLE : View.GONE);
                    rechargeInput.setVisibility(!firstRecharge || !hasPromotion ? View.VISIBLE : View.GONE);

                    rechargeMoneyList.clear();
                    rechargeMoneyList.addAll(results);
                    // Selects plan 0 and writes its whole-number amount into the input. This fires
                    // the watcher's initialInput path and, since plans exist, a promotion lookup.
                    if (results.size() > 0) {
                        adapter.selectItem(0);
                        rechargeAmount = rechargeMoneyList.get(0).getRechargeAmount();
                        rechargeInput.setText(String.valueOf((int) results.get(0).getRechargeAmount()));
                    } else
                        adapter.notifyDataSetChanged();
                }
                break;
            case ApiClient.TAG_RECHARGE_BACK_COUPON:
                // Coupon-back replies start payment only on code 200; otherwise the server's
                // description is shown.
                if (response.getCode() == 200)
                    handlePayResult(response);
                else
                    RepeatingToast.getInstance().show(response.getDesc());
                break;
        }
    }

    /**
     * 判断活动是否开始
     */
    private void handleSustain(ApiResponse response)
    {
        // The activity layout is only ever made visible here, never hidden. A missing "sustain" or
        // "description" key lands in the catch block.
        JSONObject sustainObject = response.getDataObject();
        try {
            hasSustain = sustainObject.getBoolean("sustain");
            String description = sustainObject.getString("description");
            if (hasSustain) {
                activityLayout.setVisibility(View.VISIBLE);
                activityNameText.setText(description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值活动提示同步处理
     */
    private void rechargeRecordSync(ApiResponse response)
    {
        LogUtil.log(response.getResponseBody());
        JSONObject rechargeObject = response.getDataObject();
        if (rechargeObject != null) {
            RechargeMoney rechargeMoney = GsonUtil.fromJson2(RechargeMoney.class, rechargeObject.toString());
            // The line stays visible when the present amount is 0, and only hides for negative
            // values.
            getMoneyText.setVisibility(rechargeMoney.getPresentAmount() >= 0 ? View.VISIBLE : View.GONE);
            // For example, a recharge amount of 100 with a present amount of 20 shows 100 + 20 =
            // 120, each part passed through FormatUtils.formatNumber.
            getMoneyText.setText("到账金额："+ FormatUtils.formatNumber(String.valueOf(rechargeMoney.getRechargeAmount())) + " + "
                    + FormatUtils.formatNumber(String.valueOf(rechargeMoney.getPresentAmount())) + " = "
                    + FormatUtils.formatNumber(String.valueOf(rechargeMoney.getRechargeAmount() + rechargeMoney.getPresentAmount()))
                    + "元");
        }
    }

    @Override
    public void handleFailure(ApiResponse response)
    {
        // Failures and timeouts only hide the overlay; no message is shown.
        LoadingUtil.toggleLoading(progressForm, scrollView, false);
    }

    @Override
    public void handleTimeout(ApiResponse response)
    {
        LoadingUtil.toggleLoading(progressForm, scrollView, false);
    }

    @Override
    public void onDestroyView()
    {
        // Detaching both callbacks stops a late payment result from calling showRechargeSuccess
        // after this view is gone.
        weixinPay.setCallback(null);
        alipay.setCallback(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_INVOICE:
                // Copies the invoice title, content, name and phone from the returned extras.
                Bundle bundle = data.getExtras();
                invoiceTitle = bundle.getString("title");
                invoiceContent = bundle.getString("content");
                invoiceName = bundle.getString("name");
                invoicePhone = bundle.getString("phone");
                break;
        }
    }
}
