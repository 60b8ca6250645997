/*
 * Runs the first step of setting a balance password: the user receives an SMS code and confirms
 * it. onCreate reads type and source from the arguments that newInstance stored. onCreateView
 * binds the views, creates the countdown timer once and requests the user info, which fills the
 * notice text with the masked phone number. The send button requests a code for type, and a
 * successful reply hides that button while the 60-second countdown runs. The next button checks
 * the code with the server, and only a reply whose "obj" is 1 opens
 * BalancePwdSettingSecondFragment with the same type and source.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import org.json.JSONException;
import org.json.JSONObject;

public class BalancePwdSettingFirstFragment extends ApiFragment {
    /**
     * Used in show() both as the fragment tag and as the name of its back-stack entry.
     */
    public static final String TAG = "BalancePwdSettingFirstFragment";
    /**
     * With the 1000 ms interval used in initData, onTick fires about once per second for 60
     * seconds.
     */
    private static final int COUNTDOWN_TOTAL_MS = 60 * 1000;

    private TextView noticeText;
    private EditText codeInput;

    private TextView sendCodeButton;
    private TextView countdownText;
    private TextView nextButton;

    private SmsCountDownTimer countDownTimer;

    /**
     * type is sent with both SMS requests and passed on to the second step; source is only passed
     * on.
     */
    private int type;
    private int source;

    /**
     * Keeping the values in the arguments Bundle lets them survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static BalancePwdSettingFirstFragment newInstance(int type, int source) {
        BalancePwdSettingFirstFragment fragment = new BalancePwdSettingFirstFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces whatever is in fl_container and adds the transaction to the back stack, so back
     * returns to the previous screen; commitAllowingStateLoss still commits after the activity has
     * saved its state.
     */
    public static void show(AppCompatActivity context, int type, int source) {
        FragmentManager fm = context.getSupportFragmentManager();
        BalancePwdSettingFirstFragment f = newInstance(type, source);
        fm.beginTransaction()
                .addToBackStack(TAG)
                .replace(R.id.fl_container, f, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, type and source stay at their default of 0.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            source = getArguments().getInt("source");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balance_pwd_setting_first, container, false);
        bindViews(view);

        // The keyboard is opened because bindViews has just given the code field focus.
        FormatUtils.showKeyboard(getActivity());
        initData();
         setListeners();
        return view;
    }

    private void initData() {
        // The field outlives the view, so onCreateView can run again when the fragment comes back
        // from the back stack; this guard keeps a single timer.
        if (countDownTimer == null) {
            countDownTimer = new SmsCountDownTimer(COUNTDOWN_TOTAL_MS, 1000);
        }
        ApiClient.getUserInfo(apiHandler, requestQueue);
    }

    private void setListeners() {
        sendCodeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Nothing on screen changes here; the countdown starts only when the
                // TAG_SEND_SMS_PWD reply arrives in handleSuccess.
                ApiClient.getSendSmsPwd(apiHandler, requestQueue, type);
            }
        });

        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (isCodeValid()) {
                    ApiClient.checkSendSmsPwd(apiHandler, requestQueue, type, codeInput.getText().toString());
                }
            }
        });
    }


    private void bindViews(View view) {
        noticeText = (TextView) view.findViewById(R.id.tv_notice);

        codeInput = (EditText) view.findViewById(R.id.et_cms);
        countdownText = (TextView) view.findViewById(R.id.tv_time_countdown);
        sendCodeButton = (TextView) view.findViewById(R.id.tv_send_msg);
        nextButton = (TextView) view.findViewById(R.id.tv_next);

        codeInput.requestFocus();

    }

    /**
     * Rejects empty input and input shorter than 4 characters, each with its own toast. For
     * example, "123" fails and "1234" passes; longer input and non-digits are not checked.
     */
    private boolean isCodeValid() {
        boolean result = false;
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            RepeatingToast.getInstance().show("请输入验证码");
        } else  if (code.length() < 4) {
            RepeatingToast.getInstance().show("验证码输入有误");
        } else {
            result = true;
        }
        return result;
    }


    @Override
    public void handleSuccess(ApiResponse response) {
        // Replies are told apart by the request tag that ApiClient attached to them.
        switch (response.getType()) {
            case ApiClient.TAG_SEND_SMS_PWD://发送验证码
                if (response.getCode() == 200) {
                    codeInput.requestFocus();
                    countdownText.setVisibility(View.VISIBLE);
                    sendCodeButton.setVisibility(View.GONE);
                    // The send button stays hidden until onFinish, so another code cannot be
                    // requested during the countdown.
                    countDownTimer.start();
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
            case ApiClient.TAG_CHECK_SMS_PWD://校验
                if (response.getCode() == 200) {
                    String data = response.getResponseBody();
                    try {
                        JSONObject obj = new JSONObject(data);
                        // If "obj" is missing or is not a number, getInt throws; the catch only
                        // prints the stack trace, so the user gets no toast.
                        int result = obj.getInt("obj");
                        if (result == 1) {
                            // 验证成功
                            BalancePwdSettingSecondFragment.show(mainActivity, type, source);
                        } else {
                            RepeatingToast.getInstance().show("校验失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
            case ApiClient.TAG_GET_USER_INFO://获取用户信息接口
                if (response.getCode() == 200) {
                    JSONObject data = response.getDataObject();
                    if (data != null) {
                        // The user is stored application-wide before the masked phone number is
                        // shown.
                        User user = GsonUtil.fromJson2(User.class, data.toString());
                        AppApplication.getInstance().setUser(user);
                        noticeText.setText(String.format("请输入%1$s收到的短信验证码", user.getMaskedPhone()));
                    }
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
        }
    }

    /**
     * Failures and timeouts get no handling in this fragment.
     */
    @Override
    public void handleFailure(ApiResponse response) {

    }

    @Override
    public void handleTimeout(ApiResponse response) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it comes back when the user returns to this page.
        setTitleText("余额密码设置");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Cancelling stops onTick and onFinish from running against the views after the fragment
        // is destroyed.
        countDownTimer.cancel();
        FormatUtils.hideKeyboard(getActivity());
        super.onDestroy();
    }

    /**
     * As an inner class, it reaches the fragment's views and getString directly.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows as 59.
            countdownText.setText(getString(R.string.register_get_pin, String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // Shows the send button again so the user can request a new code.
            sendCodeButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
        }
    }
}
