/*
 * Shows and changes password-free payment signing for WeChat, Alipay and account balance, each
 * with a switch and a pair of open/not-open labels. Each change ends by calling requestSignState,
 * and handleSignInfo uses the reply to set the switches and balanceState. The click handlers then
 * read those values to choose between asking for signing parameters, opening the cancel dialog or
 * sending the user to password setup. All server replies come back through handleSuccess, keyed by
 * request type. The shared payType field tells handleSuccess and the cancel dialog which channel
 * the user last touched. Balance signing is a chain: a six-character password, typed here or sent
 * in a local broadcast, is checked first, and only a 200 reply to that check sends balanceSign.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.view.PayPsdInputView;
import com.zenbetec.maixiaopu.wxapi.WxWebviewLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class FreePaymentFragment extends ApiFragment {

    public static final String TAG = "FreePaymentFragment";

    private Switch wxSwitch;
    private Switch alipaySwitch;
    private Switch yueSwitch;

    private TextView noOpenWxText;
    private TextView noOpenAlipayText;
    private TextView noOpenYueText;

    private TextView openWxText;
    private TextView openAlipayText;
    private TextView openYueText;

    private TextView explainText;

    private FrameLayout wxSwitchLayout;
    private FrameLayout alipaySwitchLayout;
    private FrameLayout yueSwitchLayout;

    private RelativeLayout progressLayout;

    // 首次加载
    private boolean firstLoad = true;
    // 开通状态
    private int balanceState = 2;
    // 开通类型:1微信，2.支付宝，3.余额
    private int payType;
    // 微信api
    private IWXAPI wxApi;

    /**
     * Created and registered in registerPwdReceiver during onCreateView; onDestroy uses the null
     * check on localBroadcastManager to skip unregistering when registration never ran.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver balanceReceiver;

    /**
     * Kept as a field rather than a local so the TAG_BALANCE_SIGN success branch can close the
     * password dialog after the whole check-then-sign chain succeeds.
     */
    private Dialog pwdDialog;

    public static FreePaymentFragment newInstance() {
        return new FreePaymentFragment();
    }

    /**
     * Puts a fresh instance into R.id.fl_container and records the transaction on the back stack
     * under TAG, so Back returns to the screen it replaced.
     */
    public static void show(AppCompatActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        FreePaymentFragment fragment = FreePaymentFragment.newInstance();
        // commitAllowingStateLoss lets this run even after the activity has saved its state; the
        // transaction may then be lost if the activity is restored.
        fm.beginTransaction().addToBackStack(TAG).replace(R.id.fl_container,
                fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_payment, container, false);
        initViews(view);
        bindListeners();
        // init issues the first sign-state request and clears firstLoad, so every later onResume
        // refreshes the state again.
        init();
        // Registered on every view creation; the receiver calls back into apiHandler, so its
        // replies take the same handleSuccess path as typed passwords.
        registerPwdReceiver();
        return view;
    }


    /**
     * Listens for the local "android.intent.action.freepay" broadcast, which lets another screen
     * hand over a balance password in the "pwd" extra.
     */
    private void registerPwdReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.freepay");
        balanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String input = intent.getStringExtra("pwd");
                // Starts the same TAG_CHECK_BALANCE_PWD request that the in-dialog keypad sends,
                // so a 200 reply goes on to balanceSign.
                ApiClient.checkBalancePwd(apiHandler, requestQueue, input);
                LoadingUtil.setProgressVisible(progressLayout, true);
            }
        };
        localBroadcastManager.registerReceiver(balanceReceiver, intentFilter);

    }

    private void initViews(View view) {
        yueSwitch = (Switch) view.findViewById(R.id.sw_yue);
        wxSwitch = (Switch) view.findViewById(R.id.sw_wx);
        alipaySwitch = (Switch) view.findViewById(R.id.sw_alipay);

        noOpenYueText = (TextView) view.findViewById(R.id.tv_no_open_yue);
        noOpenWxText = (TextView) view.findViewById(R.id.tv_no_open_wx);
        noOpenAlipayText = (TextView) view.findViewById(R.id.tv_no_open_alipay);

        openYueText = (TextView) view.findViewById(R.id.tv_open_yue);
        openWxText = (TextView) view.findViewById(R.id.tv_open_wx);
        openAlipayText = (TextView) view.findViewById(R.id.tv_open_alipay);

        wxSwitchLayout = (FrameLayout) view.findViewById(R.id.fl_switch_wx);
        alipaySwitchLayout = (FrameLayout) view.findViewById(R.id.fl_switch_alipay);
        yueSwitchLayout = (FrameLayout) view.findViewById(R.id.fl_switch_yue);


        explainText = (TextView) view.findViewById(R.id.tv_explain);
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form_transparent);

    }

    /**
     * firstLoad is cleared here, inside onCreateView, which runs before the fragment's onResume.
     */
    private void init() {
        requestSignState();
        firstLoad = false;
    }

    /**
     * 请求签约状态通过v3接口
     */
    private void requestSignState() {
        // wxApi is refreshed before each state request because the TAG_GET_SIGN_PARAMS branch
        // later passes it to WxWebviewLauncher for payType 1.
        wxApi = AppApplication.getInstance().getWXApi();
        Shop shop = AppApplication.getInstance().getShop();
        // When no shop is set, an empty shop code is sent instead of dereferencing null; the same
        // fallback appears in every request that needs a shop code.
        ApiClient.getSignStateV3(apiHandler, requestQueue, 3, shop == null ? "" : shop.getShopCode());
    }


    private void bindListeners() {
        // The click is taken on the layout around the switch. The switch's checked state is not
        // changed here and only mirrors the last server reply set in handleSignInfo.
        wxSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shop shop = AppApplication.getInstance().getShop();
                payType = 1;
                // Unchecked means not signed, so the handler fetches signing parameters; checked
                // means signed, so it offers the cancel dialog instead.
                if (!wxSwitch.isChecked()) {
                    ApiClient.getSignParams(apiHandler, requestQueue, payType, 3, shop == null ? "" : shop.getShopCode());
                } else {

                    showSurrenderDialog();
                }

            }
        });

        alipaySwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shop shop = AppApplication.getInstance().getShop();
                payType = 2;
                if (!alipaySwitch.isChecked()) {
                    ApiClient.getSignParams(apiHandler, requestQueue, payType, 3, shop == null ? "" : shop.getShopCode());
                    LoadingUtil.setProgressVisible(progressLayout, true);
                } else {
                    showSurrenderDialog();
                }


            }
        });

        // The "not opened" label always requests WeChat signing parameters without looking at the
        // switch, since that label is only visible while wxState is not 1.
        noOpenWxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shop shop = AppApplication.getInstance().getShop();
                payType = 1;
                ApiClient.getSignParams(apiHandler, requestQueue, payType, 3, shop == null ? "" : shop.getShopCode());
            }
        });


        explainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebFragment.show(mainActivity, "", NetConsts.URL_FREEPAY_EXPLAIN, 1);
            }
        });


        // Balance signing needs a payment password, so this branch uses balanceState from the
        // server rather than the switch.
        yueSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                payType = 3;
                // The values 0, 1 and anything else lead to the password dialog, the cancel dialog
                // and the set-password prompt. Because the field starts at 2, a tap before any
                // state reply falls to the set-password prompt.
                if (balanceState == 0) {
                    showPwdInputDialog();
                } else if (balanceState == 1) {
                    showSurrenderDialog();
                } else {
                    showSetPwdDialog();
                }
            }
        });


    }

    /**
     * Asks the user to set a balance password first. The positive button closes this dialog and
     * opens BalancePwdSettingFirstFragment; the other button only closes it.
     */
    private void showSetPwdDialog() {
        final Dialog dialog = LoadingDialog.createThreeButtonDialog(getActivity(),
                R.layout.normal_dialog, "需先设置密码后才可开通", "开通", "取消");
        TextView posText = (TextView) dialog.findViewById(R.id.tv_pos);
        TextView navText = (TextView) dialog.findViewById(R.id.tv_nav);
        posText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dialog.cancel();
                BalancePwdSettingFirstFragment.show(mainActivity, 1, 1);
            }
        });

        navText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dialog.cancel();

            }
        });
        dialog.show();
    }

    /**
     * Builds a fresh password dialog on each call and stores it in pwdDialog, replacing any
     * earlier reference.
     */
    private void showPwdInputDialog() {
        pwdDialog = LoadingDialog.createDialogCancelable(getActivity(), R.layout.input_pwd_dialog, false);
        final PayPsdInputView inputView = (PayPsdInputView) pwdDialog
                .findViewById(R.id.input_view);
        ImageView cancel = (ImageView) pwdDialog.findViewById(R.id.iv_cancel);

        inputView.requestFocus();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pwdDialog.isShowing()) {
                    pwdDialog.cancel();
                }
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires whenever the entered password reaches exactly six characters. Deleting a
                // digit and retyping it sends another check.
                if (inputView.getPasswordString().length() == 6) {
                    ApiClient.checkBalancePwd(apiHandler, requestQueue, inputView.getPasswordString());
                    LoadingUtil.setProgressVisible(progressLayout, true);
                }
            }
        });
        // Keeps the soft keyboard up while the dialog is open; the dismiss listener hides it again
        // so it does not linger over the fragment.
        pwdDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        pwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FormatUtils.hideSoftInput(getActivity());
            }
        });
        pwdDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        setTitleText("免密支付");
        // Since firstLoad is false once the view exists, returning from WeChat, Alipay or the
        // password-setup screen reloads the sign state and updates the switches.
        if (!firstLoad) {
            requestSignState();
        }
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        // Dispatches each reply by the request type that produced it. Most branches hide the
        // progress overlay first, so a non-200 code still clears the loading state before showing
        // the server's description.
        switch (response.getType()) {
            // 获取签约参数
            case ApiClient.TAG_GET_SIGN_PARAMS:

                LoadingUtil.setProgressVisible(progressLayout, false);
                if (response.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponseBody());
                        // The "obj" field holds the signing link. payType, set by the last tap,
                        // decides whether it goes to WeChat or is opened as an Alipay URI.
                        String webUrl = jsonObject.getString("obj");
                        if (payType == 1) {
                            WxWebviewLauncher.openWebview(wxApi, webUrl);
                        } else if (payType == 2) {
                            // Before firing ACTION_VIEW, checks that the Alipay app package is
                            // installed; otherwise only a toast is shown.
                            if (FormatUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                                Uri uri = Uri.parse(webUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else {
                                RepeatingToast.getInstance().show("请先安装支付宝");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }

                break;

            // 解约
            case ApiClient.TAG_FREE_PAY_SURRENDER:
                LoadingUtil.setProgressVisible(progressLayout, false);
                if (response.getCode() == 200) {

                    RepeatingToast.getInstance().show("解约成功");
                    // After a successful cancel, the switches are not changed directly; the fresh
                    // state reply updates them.
                    requestSignState();
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;

            // 签约状态
            case ApiClient.TAG_GET_SIGN_STATE_V3:
                LogUtil.debug(response.getResponseBody());
                if (response.getCode() == 200) {
                    // Only a 200 reply updates the switches; other codes leave them as they were
                    // and show the description.
                    handleSignInfo(response);
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;

            // 校验余额支付密码
            case ApiClient.TAG_CHECK_BALANCE_PWD:
                LoadingUtil.setProgressVisible(progressLayout, false);
                if (response.getCode() == 200) {

                    // A correct password does not finish signing by itself; it triggers the
                    // balance sign request, whose reply arrives as TAG_BALANCE_SIGN.
                    ApiClient.balanceSign(apiHandler, requestQueue);
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;

            // 余额免密签约
            case ApiClient.TAG_BALANCE_SIGN:
                LoadingUtil.setProgressVisible(progressLayout, false);

                if (response.getCode() == 200) {
                    RepeatingToast.getInstance().show("余额免密签约成功");
                    // The dialog may already be gone, or may come from the broadcast path where no
                    // dialog was opened, hence both checks.
                    if (pwdDialog != null && pwdDialog.isShowing()) {
                        pwdDialog.cancel();
                    }
                    requestSignState();
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;

            // 余额免密解约
            case ApiClient.TAG_BALANCE_UNSIGN:
                LoadingUtil.setProgressVisible(progressLayout, false);

                if (response.getCode() == 200) {
                    RepeatingToast.getInstance().show("余额免密解约成功");
                    requestSignState();
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;

            default:
                break;
        }
    }


    /**
     * Bottom sheet that confirms cancelling the signing for the current payType. The confirm
     * button sends the balance unsign request for payType 3 and the channel surrender request for
     * any other value.
     */
    private void showSurrenderDialog() {

        final Dialog dialog = LoadingDialog.createDialog(getActivity(), R.layout.dialog_payment_surrend);
        final TextView closeText = (TextView) dialog.findViewById(R.id.tv_close);
        final TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancle);

        closeText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The dialog is closed before the request is sent, so a second tap cannot reach
                // the handler again.
                dialog.cancel();
                Shop shop = AppApplication.getInstance().getShop();

                if (payType == 3) {

                    ApiClient.balanceUnSign(apiHandler, requestQueue);
                    LoadingUtil.setProgressVisible(progressLayout, true);
                } else {
                    ApiClient.freePaySurrender(apiHandler, requestQueue, payType, 3, shop == null ? "" : shop.getShopCode());
                    LoadingUtil.setProgressVisible(progressLayout, true);
                }

            }
        });

        cancelText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dialog.cancel();
            }
        });

        // Gravity is set on the dialog's window before show so it appears anchored to the bottom
        // edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

    }

    /**
     * Reads WX_APP, ALIPAY_APP and BALANCE from the reply's data object; for each, 1 checks the
     * switch and shows the "opened" label, and any other value does the opposite.
     */
    private void handleSignInfo(ApiResponse response) {
        JSONObject jsonObject = response.getDataObject();
        try {
            // All three values are read before any view changes. If a key is missing, the
            // JSONException skips every update, and balanceState keeps its old value unless only
            // BALANCE itself was present.
            int wxState = jsonObject.getInt("WX_APP");
            int alipayState = jsonObject.getInt("ALIPAY_APP");
            balanceState = jsonObject.getInt("BALANCE");

            // The visibility checks only write when the state differs. For example, wxState 1 with
            // "not opened" visible hides it and shows "opened".
            if (wxState == 1) {
                wxSwitch.setChecked(true);
                if (noOpenWxText.getVisibility() == View.VISIBLE) {
                    noOpenWxText.setVisibility(View.GONE);
                }
                if (openWxText.getVisibility() == View.GONE) {
                    openWxText.setVisibility(View.VISIBLE);
                }

            } else {
                wxSwitch.setChecked(false);
                if (noOpenWxText.getVisibility() == View.GONE) {
                    noOpenWxText.setVisibility(View.VISIBLE);
                }
                if (openWxText.getVisibility() == View.VISIBLE) {
                    openWxText.setVisibility(View.GONE);
                }
            }
            if (alipayState == 1) {
                alipaySwitch.setChecked(true);
                if (noOpenAlipayText.getVisibility() == View.VISIBLE) {
                    noOpenAlipayText.setVisibility(View.GONE);
                }
                if (openAlipayText.getVisibility() == View.GONE) {
                    openAlipayText.setVisibility(View.VISIBLE);
                }

            } else {
                alipaySwitch.setChecked(false);
                if (noOpenAlipayText.getVisibility() == View.GONE) {
                    noOpenAlipayText.setVisibility(View.VISIBLE);
                }
                if (openAlipayText.getVisibility() == View.VISIBLE) {
                    openAlipayText.setVisibility(View.GONE);
                }
            }

            if (balanceState == 1) {
                yueSwitch.setChecked(true);
                if (noOpenYueText.getVisibility() == View.VISIBLE) {
                    noOpenYueText.setVisibility(View.GONE);
                }
                if (openYueText.getVisibility() == View.GONE) {
                    openYueText.setVisibility(View.VISIBLE);
                }

            } else {
                yueSwitch.setChecked(false);
                if (noOpenYueText.getVisibility() == View.GONE) {
                    noOpenYueText.setVisibility(View.VISIBLE);
                }
                if (openYueText.getVisibility() == View.VISIBLE) {
                    openYueText.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure and timeout only hide the overlay; the switches keep their previous state until the
     * next successful state reply.
     */
    @Override
    public void handleFailure(ApiResponse response) {
        LoadingUtil.setProgressVisible(progressLayout, false);
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.setProgressVisible(progressLayout, false);

    }

    @Override
    public void onDestroy() {
        if (localBroadcastManager != null) {
            // Pairs with the registration in registerPwdReceiver so the broadcast no longer
            // reaches a destroyed fragment's handler.
            localBroadcastManager.unregisterReceiver(balanceReceiver);
        }
        super.onDestroy();
    }
}
