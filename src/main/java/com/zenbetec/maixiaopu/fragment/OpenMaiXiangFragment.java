/*
 * Lets the user pick a shop, see the membership price and level quoted for it, and pay for the
 * membership with WeChat Pay or Alipay. When the view is created it asks the server for discount
 * info for the app's current shop. A shop chosen in MaiXiangSelectShopFragment comes back through
 * onActivityResult and triggers the same request. handleSuccess routes both kinds of reply: the
 * discount reply fills the shop, price and level views, and the order reply hands the returned
 * payment data to the pay manager that matches payType. The pay managers' success callbacks pop
 * this fragment off the back stack.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.pay.AliPayManager;
import com.zenbetec.maixiaopu.pay.PayCallbacks;
import com.zenbetec.maixiaopu.pay.PayInfo;
import com.zenbetec.maixiaopu.pay.WxPayManager;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMaiXiangFragment extends ApiFragment{
    public static final String TAG = "OpenMaiXiangFragment";

    /**
     * Request code given to the shop selector through setTargetFragment; onActivityResult matches
     * it to pick out the selector's result.
     */
    public static final int REQUEST_CODE_SELECT_SHOP = 3001;

    private RelativeLayout selectShopLayout;

    private LinearLayout locationLayout;

    private TextView selectShopText;

    private TextView shopNameText;

    private TextView addressText;

    private TextView priceText;

    private TextView memberGradeText;

    private RadioButton weixinRadio;

    private RadioButton zhifubaoRadio;

    private TextView agreementText;

    private TextView toPayText;

    /**
     * Shop held by AppApplication, read again on every initData; it becomes the default choice
     * when the user has picked none.
     */
    private Shop currentShop;

    private RelativeLayout toPayLayout;

    private RelativeLayout loadingLayout;

    private RelativeLayout contentLayout;

    private WxPayManager wxPayManager;

    private AliPayManager aliPayManager;

    /**
     * Shop the order is placed for. It stays null until a discount reply arrives or the selector
     * returns a shop, and the pay button won't open the confirm dialog while it is null.
     */
    private Shop selectedShop;

    // 1 = WeChat Pay, 2 = Alipay
    private int payType = 1;

    /**
     * Becomes 1 once the selector has returned a shop, so later discount replies keep that choice
     * instead of falling back to currentShop.
     */
    private int shopSelected = 0;

    /**
     * Read from the "entry" argument in onCreate; stays 0 when no arguments were set.
     */
    private int entry = 0;

    public static OpenMaiXiangFragment newInstance() {
        return new OpenMaiXiangFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            entry = getArguments().getInt("entry");
        }
    }

    /**
     * Replaces whatever is in fl_container with a new instance and records the change on the back
     * stack under TAG, so back returns to the previous screen. commitAllowingStateLoss lets this
     * run even after the activity has saved its state.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        OpenMaiXiangFragment fragment = newInstance();

        fragmentManager.beginTransaction()
                .addToBackStack(TAG)
                .replace(R.id.fl_container, fragment, TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Inflated view kept across onCreateView calls, so returning from the shop selector reuses the
     * same views instead of inflating new ones.
     */
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragment_open_maixiang, null, false);
        }

        // Views are looked up and listeners are set again on every call, even when rootView was
        // reused.
        bindViews(rootView);

        initData();
        bindListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        selectShopLayout = (RelativeLayout) rootView.findViewById(R.id.rl_select_shop);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);

        selectShopText = (TextView) rootView.findViewById(R.id.tv_select_shop);
        shopNameText = (TextView) rootView.findViewById(R.id.tv_shop_name);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        memberGradeText = (TextView) rootView.findViewById(R.id.tv_member_grade);

        weixinRadio = (RadioButton) rootView.findViewById(R.id.rb_weixin);
        zhifubaoRadio = (RadioButton) rootView.findViewById(R.id.rb_zhifubao);

        agreementText = (TextView) rootView.findViewById(R.id.tv_agreement);
        toPayText = (TextView) rootView.findViewById(R.id.tv_to_pay);

        toPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_to_pay);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pb_form);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
    }

    /**
     * Sends the discount request only while no shop has been chosen, so returning to an existing
     * instance keeps the selection. A current shop with an empty code sends nothing and leaves the
     * loading view off.
     */
    private void initData() {
        currentShop = AppApplication.getInstance().getShop();

        if (selectedShop == null) {
            if (currentShop != null && !TextUtils.isEmpty(currentShop.getShopCode()))  {
                ApiClient.getOpenMaiXiangDiscountInfo(apiHandler, requestQueue, currentShop.getShopCode(), 3);
                LoadingUtil.toggleLoading(loadingLayout, contentLayout, true);
            }
        }

        // Pay managers are fetched and the WeChat callback is set on every view creation, whether
        // or not a request was sent above.
        initPayManagers();
    }

    private void bindListeners() {
        selectShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaiXiangSelectShopFragment fragment = MaiXiangSelectShopFragment.newInstance();
                // The target fragment link lets the selector deliver its chosen shop to
                // onActivityResult below.
                fragment.setTargetFragment(OpenMaiXiangFragment.this, REQUEST_CODE_SELECT_SHOP);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        toPayLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // An order needs a shop; without one the user only gets a toast asking them to
                // choose a shop.
                if (selectedShop != null) {
                    showConfirmDialog();
                } else {
                    RepeatingToast.getInstance().show("请选择要开通的门店");
                }
            }
        });

        // Checked by default to match the initial payType of 1.
        weixinRadio.setChecked(true);
        weixinRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(getActivity(), "SMG_btchongzhiw", null);
                // Both buttons are set explicitly so that only one stays checked after the click.
                weixinRadio.setChecked(true);
                zhifubaoRadio.setChecked(false);

                payType = 1;
            }
        });

        zhifubaoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(getActivity(), "SMG_btchongzhiz", null);
                zhifubaoRadio.setChecked(true);
                weixinRadio.setChecked(false);

                payType = 2;
                // The Alipay success callback is installed only here, each time Alipay is chosen.
                // Like the WeChat one, it toasts success and leaves this screen, and on failure it
                // does nothing.
                aliPayManager.setCallback(new PayCallbacks.PayCallback() {
                    @Override
                    public void onPaySuccess(int channel, int payType) {
                        RepeatingToast.getInstance().show("支付成功");
                        popBackStackImmediate();
                    }

                    @Override
                    public void onPayFailure(int channel, int payType) {

                    }
                });
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the membership agreement URL in WebFragment.
                WebFragment.show(mainActivity, "", NetConsts.URL_MAIXIANG_AGREEMENT, 4);
            }
        });
    }

    /**
     * Pops the top back stack entry at once; the payment success callbacks use it to leave this
     * screen.
     */
    private void popBackStackImmediate() {
        getFragmentManager().popBackStackImmediate();

    }

    private void initPayManagers() {
        wxPayManager = WxPayManager.getInstance(getActivity());
        aliPayManager = AliPayManager.getInstance(getActivity());

        // On success it shows a toast and leaves the screen; a failed payment keeps the user here
        // with no message.
        wxPayManager.setCallback(new PayCallbacks.PayCallback() {
            @Override
            public void onPaySuccess(int channel, int payType) {
                RepeatingToast.getInstance().show("支付成功");
                popBackStackImmediate();
            }

            @Override
            public void onPayFailure(int channel, int payType) {

            }
        });
    }

    /**
     * Asks the user to confirm the shop before ordering. The shop name and address are copied into
     * the dialog from selectedShop, which the caller has already checked is non-null.
     */
    private void showConfirmDialog() {
        final Dialog dialog = LoadingDialog.createDialogCancelable(getActivity(), R.layout.buy_maixiang_dialog, false);

        TextView posText = (TextView) dialog.findViewById(R.id.tv_pos);
        TextView navText = (TextView) dialog.findViewById(R.id.tv_nav);

        TextView shopNameText = (TextView) dialog.findViewById(R.id.tv_shop_name);
        TextView addressText = (TextView) dialog.findViewById(R.id.tv_address);

        shopNameText.setText(selectedShop.getShopName());
        addressText.setText(selectedShop.getAddress());

        posText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The dialog closes before the request is sent. The reply arrives in handleSuccess
                // under TAG_OPEN_MAIXIANG_ORDER_AND_PAY, and the request carries the payType
                // chosen at that moment.
                dialog.cancel();
                ApiClient.openMaiXiangOrderAndPay(apiHandler, requestQueue, selectedShop.getShopCode(), payType, 3);
            }
        });

        navText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("开通麦享会员");
    }

    /**
     * Builds the yearly price label. The currency sign and amount are bold, enlarged 1.78 times
     * and in the second gray; the rest is in the first gray at normal size. For price "99.00" the
     * text "¥99.00/年" has eight characters: the first spans cover indices 0 to 6 ("¥99.00") and
     * the others cover "/年".
     */
    private SpannableString formatPrice(String price) {
        String text = String.format("¥%1$s/年", price);
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan black = new ForegroundColorSpan(getResources().getColor(R.color.gray_maixiang_text));
        ForegroundColorSpan gray = new ForegroundColorSpan(getResources().getColor(R.color.gray_maixiang_text2));

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(1F);

        RelativeSizeSpan bigSizeSpan = new RelativeSizeSpan(1.78F);

        ss.setSpan(gray,  0, price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(black, price.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(bigSizeSpan, 0, price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(smallSizeSpan, price.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(boldSpan, 0, price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the selector's request with RESULT_OK is handled; the chosen shop comes in the
        // serializable extra "shop".
        if (requestCode == REQUEST_CODE_SELECT_SHOP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                assert bundle != null;
                selectedShop = (Shop) bundle.getSerializable("shop");
                // A null shop leaves the previous selection and shopSelected untouched.
                if (selectedShop != null) {
                    shopSelected = 1;
                    // The loading view isn't turned on for this request; its reply refreshes the
                    // shop views and the price.
                    ApiClient.getOpenMaiXiangDiscountInfo(apiHandler, requestQueue, selectedShop.getShopCode(), 3);
                }
            }
        }
    }

    /**
     * Shows the shop name and address block when a shop is set, and otherwise the choose-shop
     * prompt. Visibility is changed only when it differs from the wanted state.
     */
    private void refreshShopInfo() {
        if (selectedShop != null) {
            if (selectShopText.getVisibility() == View.VISIBLE)
                selectShopText.setVisibility(View.GONE);

            if (locationLayout.getVisibility() == View.GONE)
                locationLayout.setVisibility(View.VISIBLE);

            shopNameText.setText(selectedShop.getShopName());
            addressText.setText(selectedShop.getAddress());

        } else {
            if (selectShopText.getVisibility() == View.GONE)
                selectShopText.setVisibility(View.VISIBLE);

            if (locationLayout.getVisibility() == View.VISIBLE)
                locationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            // Any discount reply ends the loading state. On code 200 with no user choice, the
            // current shop becomes the selected one, so the pay button works without a visit to
            // the selector. Other codes show a price of 0 and the user's own level.
            case ApiClient.TAG_OPEN_MAIXIANG_DISCOUNT_INFO:
                LoadingUtil.toggleLoading(loadingLayout, contentLayout, false);
                if (response.getCode() == 200) {
                    if (shopSelected != 1)
                        selectedShop = currentShop;

                    refreshShopInfo();

                    // isAdded guards the resource lookups in formatPrice, which need the fragment
                    // to be attached.
                    if (isAdded()) {
                        handleDiscountInfo(response);
                    }
                } else {
                    if (isAdded()) {
                        showDefaultInfo();
                    }
                }
                break;

            case ApiClient.TAG_OPEN_MAIXIANG_ORDER_AND_PAY:
                // Replies with a code other than 200 show the server's desc text as a toast.
                if (response.getCode() == 200) {
                    handlePayResult(response);
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
        }
    }

    /**
     * Fallback when the server rejects the discount request: a price of 0 and the level of the
     * logged-in user. The level view is left unchanged when nobody is logged in.
     */
    private void showDefaultInfo() {
        priceText.setText(formatPrice("0"));

        User user = AppApplication.getInstance().getCurrentUser();
        if (user != null) {
            memberGradeText.setText(LoadingUtil.getLevelName(user.getLevel()));
        }
    }

    /**
     * Reads levelCode and price from the reply's data object. A missing key logs the exception and
     * leaves both views as they were. The price goes through FormatUtils.formatMoney before
     * formatPrice styles it.
     */
    private void handleDiscountInfo(ApiResponse response) {
        JSONObject resultObj = response.getDataObject();
        String levelCode;
        String price;

        try {
            levelCode = resultObj.getString("levelCode");
            price = resultObj.getString("price");

            memberGradeText.setText(LoadingUtil.getLevelName(levelCode));
            priceText.setText(formatPrice(FormatUtils.formatMoney(price)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlePayResult(ApiResponse response) {
        JSONObject resultObj = response.getDataObject();

        String result;

        try {
            // The value is discarded, but a missing key still throws and jumps to the outer catch,
            // so no payment starts.
            resultObj.getString("payType");
            result = resultObj.getString("result");

            // the pay channel follows the selected radio button, not the response
            if (payType == 1) {
                // For WeChat the result string is parsed into PayInfo; an empty result starts
                // nothing.
                if (!TextUtils.isEmpty(result)) {
                    PayInfo info = PayInfo.parse(result);
                    wxPayManager.pay(info);
                    LogUtil.log(info.toString());
                }

            } else {
                try {
                    // For Alipay the result is itself JSON. Its orderStr is handed over together
                    // with the whole response, and a parse error is only logged.
                    JSONObject jo = new JSONObject(result);
                    String orderStr = jo.getString("orderStr");
                    aliPayManager.pay(response, orderStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure or timeout of either request only ends the loading state, with no message.
     */
    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.toggleLoading(loadingLayout, contentLayout, false);
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.toggleLoading(loadingLayout, contentLayout, false);
    }
}
