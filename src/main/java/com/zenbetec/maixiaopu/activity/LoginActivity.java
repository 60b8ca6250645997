/*
 * Login screen where the user enters an 11-character phone number and a 4–6 character SMS code. On
 * API 23 and above, with a matching SIM operator, one-key login through AuthnHelper is also
 * offered. Every request goes through ApiClient with the inherited handler and requestQueue, and
 * replies come back in onSuccess keyed by response type. Type 101 drives the SMS countdown, types
 * 102 and 161 carry login results, and type 156 carries the push switch. A successful login stores
 * the access token and finishes the screen. If the switch is on, holding the push entry for three
 * seconds opens PushScanActivity.
 */
package com.zenbetec.maixiaopu.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.PhoneValidator;
import com.zenbetec.maixiaopu.util.PreferenceStore;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.AppConstants;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.LoginResult;
import com.zenbetec.maixiaopu.model.bean.Shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    /*
    * ----------------------- 常量定义 ----------------------
    */
    public static final String LOGIN_PHONE_KEY = "LoginPhone";
    public static final String IS_LOCAL_KEY = "isLocal";
    /**
     * Sent to ApiClient.logIn as the login type for phone-and-code login.
     */
    public static final String LOGIN_TYPE = "3";
    /**
     * With 1000 ms ticks, 60 000 ms gives the sixty-second countdown shown in countdownText after
     * a code is sent.
     */
    private static final int COUNTDOWN_MILLIS = 60 * 1000;    //发送验证码的读秒
    /**
     * How long pushEntry must stay pressed before PushScanActivity opens.
     */
    private static final int LONG_PRESS_MILLIS = 3000;        //长按的读秒
    /**
     * Version string sent with the one-key login request in handleToken.
     */
    private static final String API_VERSION = "2.0";
    /*
    * ----------------------- 控件定义 ----------------------
    */
    /**
     * 手机号输入框
     */
    private EditText phoneInput;
    /**
     * 验证码输入框
     */
    private EditText codeInput;
    /**
     * 登录按钮
     */
    private TextView loginButton;
    /**
     * 手机号或者验证码不可用的提示
     */
    private TextView cantLoginTip;
    /**
     * 发送验证码按钮
     */
    private TextView sendCodeButton;
    /**
     * 读秒倒计时文本
     */
    private TextView countdownText;
    /**
     * 返回按钮
     */
    private ImageButton backButton;
    /*
    * ----------------------- 业务定义 ----------------------
    */
    /**
     * 用户注册协议入口
     */
    private TextView scanAgreementText;
    /**
     * 推送入口
     */
    private TextView pushEntry;
    /**
     * Created only in initOneKeyLogin, so it stays null when the operator check fails. The button
     * that leads to oneKeyLogin is made visible only in that same method.
     */
    private AuthnHelper authnHelper;
    /**
     * 一键登录按钮
     */
    private TextView oneKeyLoginButton;
    private FrameLayout oneKeyLayout;
    /**
     * Receives the AuthnHelper token result. It is built by createTokenListener before oneKeyLogin
     * passes it on.
     */
    private TokenListener tokenListener;
    /**
     * 手机号是否合法
     */
    boolean phoneValid;
    /**
     * 验证码是否合法
     */
    boolean codeValid;
    /**
     * 读秒计时器
     */
    private SmsCountDownTimer smsCountDown;
    /**
     * 扫描倒计时
     */
    private PushScanTimer pushScanTimer;
    private Handler uiHandler;
    /**
     * 加载Page
     */
    private RelativeLayout loadingLayout;

    private int maxCodeLength = 20;
    //触摸在控件内部的X\Y坐标
    private int touchX;
    private int touchY;
    private int touchDownX;
    private int touchDownY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bindViews has to run before initState and bindListeners, because both of them touch the
        // views it looks up.
        bindViews();
        // 统计页面
        StatService.trackCustomKVEvent(this, "SMG_zhuce", null);
        initState();
        bindListeners();
    }

    private void initState() {
        // The timers are built only once. The SMS timer ticks every second for a minute, and the
        // push timer every second for three seconds.
        if (smsCountDown == null) {
            smsCountDown = new SmsCountDownTimer(COUNTDOWN_MILLIS, 1000);
        }
        if (pushScanTimer == null) {
            pushScanTimer = new PushScanTimer(LONG_PRESS_MILLIS, 1000);
        }
        LogUtil.i(isMobileOperatorSupported() + "");
        // One-key login is set up only when the SIM check passes. Otherwise authnHelper and
        // tokenListener stay null.
        if (isMobileOperatorSupported()) {
            initOneKeyLogin();
        }
        uiHandler = new Handler();
        // The reply to this request arrives as type 156 in onSuccess, and a true value there
        // enables the long press on pushEntry.
        fetchPushSwitch();
    }

    private void initOneKeyLogin() {
        //显示一键登录
        oneKeyLayout.setVisibility(View.VISIBLE);
        oneKeyLoginButton.setVisibility(View.VISIBLE);
        // 初始化验证器
        authnHelper = AuthnHelper.getInstance(getApplicationContext());
        // 打开调试模式
        authnHelper.setDebugMode(true);
        // 创建一键登录回调监听
        createTokenListener();
    }

    private void createTokenListener() {
        tokenListener = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                // 只记录结果码，不记录token
                LogUtil.i("显式登录" + jsonObject.optString("resultCode"));
                // Any result code other than 103000 counts as failure: the overlay is hidden and a
                // toast asks for normal login. The UI work is wrapped in runOnUiThread so it runs
                // on the main thread, whatever thread delivers the callback.
                try {
                    // 如果获取token成功
                    if (jsonObject.getInt("resultCode") == 103000) {
                        // On success the loading overlay stays up until onSuccess handles the
                        // login reply.
                        handleToken(jsonObject); // 处理token
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingUtil.setVisibility(loadingLayout, false);
                                RepeatingToast.getInstance().show("一键认证失败  请正常登录");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 查询推送开关
     */
    private void fetchPushSwitch() {
        ApiClient.getPushSwitch(handler, requestQueue);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_message_code);
        loginButton = (TextView) findViewById(R.id.tv_can_login);
        cantLoginTip = (TextView) findViewById(R.id.tv_cant_login);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_msg);
        countdownText = (TextView) findViewById(R.id.tv_time_countdown);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        scanAgreementText = (TextView) findViewById(R.id.tv_scan_agreement);
        pushEntry = (TextView) findViewById(R.id.tv_push_entry);
        oneKeyLoginButton = (TextView) findViewById(R.id.tv_one_key_login);
        oneKeyLayout = (FrameLayout) findViewById(R.id.fl_one_key_login);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_pb_form_transparent);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入满11位视为手机号完整
                if (s.toString().length() == 11) {
                    phoneValid = true;
                } else {
                    phoneValid = false;
                }
                // Only the length is checked here; the PhoneValidator check runs in validatePhone
                // when a request is sent. The tip hides only once both flags are true.
                updateCantLoginTip();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Accepts 4 to 6 characters, matching validateCode. For example, "12345" sets
                // codeValid and "123" clears it.
                if (content.length() >= 4 && content.length() <= 6) {
                    codeValid = true;
                } else {
                    codeValid = false;
                }
                updateCantLoginTip();
                // Login fires as soon as the text is exactly 4 characters long, including when the
                // user deletes back down to 4.
                if (content.length() == 4) {
                    doLogin();
                }
            }
        });

        sendCodeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // After a valid request the send button stays disabled until a type 101 reply
                // re-enables it in onSuccess, or its failure in onError.
                String phone = phoneInput.getText().toString();
                //验证手机号是否合格
                if (validatePhone(phone)) {
                    //发送请求
                    ApiClient.sendMsm(handler, requestQueue, phone);
                    //显示旋转框
                    LoadingUtil.setVisibility(loadingLayout, true);
                    //设置不可用
                    sendCodeButton.setEnabled(false);
                }
            }
        });

        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                //登录
                doLogin();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //跳到用户注册协议
        scanAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in WebViewActivity, passing title, url and type in one
                // bundle.
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户注册协议");
                bundle.putString("url", NetConsts.SERVER + "nativeH5/news_onlyImg.html?id=4");
                bundle.putInt("type", 4);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        oneKeyLoginButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // 一键登录
                StatService.trackCustomKVEvent(LoginActivity.this, "SMG_btyijiandenglu", null);
                oneKeyLogin();
            }
        });
    }

    /**
     * Reads the shop code, phone, code and member id, and sends ApiClient.logIn only when
     * validatePhone and validateCode both pass. Because of the short-circuit &&, a bad phone shows
     * only its own toast and the code is not checked. The overlay shown here is hidden again in
     * onSuccess, or in onError when the request fails.
     */
    private void doLogin() {
        // A missing shop is sent as an empty shop code, so login is not blocked.
        Shop shop = AppApplication.getInstance().getShop();
        String shopCode;
        if (shop == null) {
            shopCode = "";
        } else {
            shopCode = shop.getShopCode();
        }
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        String memId = AppApplication.getInstance().getMemId();
        //验证手机号和验证码
        if (validatePhone(phone) && validateCode(code)) {
            //显示加载
            LoadingUtil.setVisibility(loadingLayout, true);
            //发送登录请求
            ApiClient.logIn(handler, requestQueue, shopCode, phone, code, LOGIN_TYPE, memId);
        }
    }

    private void updateCantLoginTip() {
        // For example, an 11-character phone and a 4-character code hide the tip, while a
        // 10-character phone keeps it visible.
        cantLoginTip.setVisibility(phoneValid && codeValid ? View.GONE : View.VISIBLE);
    }

    /**
     * 验证手机号合法
     */
    private boolean validatePhone(String phone) {
        // Returns true only for an 11-character entry that PhoneValidator accepts. Each failure
        // shows its own toast; for example, a 10-character entry reports the wrong length.
        if (TextUtils.isEmpty(phone)) {
            RepeatingToast.getInstance().show("手机号不能为空");
            return false;
        }
        if (phone.length() == 11) {
            if (!PhoneValidator.isValidPhone(phone)) {
                RepeatingToast.getInstance().show("请输入有效的电话号码");
                return false;
            }
        } else {
            RepeatingToast.getInstance().show("手机号长度不正确");
            return false;
        }
        return true;
    }

    /**
     * 验证验证码合法
     */
    private boolean validateCode(String code) {
        // The range is inclusive: "1234" and "123456" pass, while "123" and "1234567" fail.
        if (TextUtils.isEmpty(code)) {
            RepeatingToast.getInstance().show("验证码不能为空");
            return false;
        }

        if (code.length() < 4 || code.length() > 6) {
            RepeatingToast.getInstance().show("验证码长度不正确");
            return false;
        }
        return true;
    }

    /**
     * 一键登录
     */
    private void oneKeyLogin() {
        LoadingUtil.setVisibility(loadingLayout, true);
        // Requires initOneKeyLogin to have run, because authnHelper and tokenListener are created
        // there. The result arrives in tokenListener.
        authnHelper.getTokenExp(AppConstants.YIDONG_APP_ID, AppConstants.YIDONG_APP_KEY, "4", tokenListener);
    }

    /**
     * 判断是否是移动的网络
     */
    private boolean isMobileOperatorSupported() {
        boolean isSupported = false;
        LogUtil.i(Build.VERSION.SDK_INT + "");
        // Below API 23 the answer is always false and the SIM is never read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isSupported = false;
            return isSupported;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Only an exact match with one of the three listed operator codes gives true. Any
                // other value, including a null operator, gives false.
                String operator = telephonyManager.getSimOperator();
                LogUtil.i(operator + "");
                if (operator == null) {
                    isSupported = false;
                    return isSupported;
                }
                if (operator.equals("46000")
                        || operator.equals("46002")
                        || operator.equals("46007")) {
                    isSupported = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * 用取得的Token登录
     */
    private void handleToken(JSONObject jsonObject) {
        try {
            // getString throws JSONException when token is missing. The exception is only printed,
            // so no login request is sent.
            String token = jsonObject.getString("token");
            Shop shop = AppApplication.getInstance().getShop();
            String shopCode;
            if (shop != null) {
                shopCode = shop.getShopCode();
            } else {
                shopCode = "";
            }
            // 快捷登陆接口
            ApiClient.oneKeyLogin(handler, requestQueue, token, shopCode, API_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccess(ApiResponse response) {
        // Dispatches on the response type; any type not listed here is ignored.
        switch (response.getType()) {
            case ApiClient.TAG_SEND_MSM:
                //取消并关闭对话框
                LoadingUtil.setVisibility(loadingLayout, false);
                //获取验证码按钮可用
                sendCodeButton.setEnabled(true);
                // The overlay is hidden and the send button re-enabled whatever the reply says, so
                // a new request can be made.
                String body = response.getResponseBody();
                if (!TextUtils.isEmpty(body)) {
                    //根据服务器的返回结果提示用户
                    try {
                        String des = new JSONObject(body).getString("des");
                        RepeatingToast.getInstance().show(des);
                        // The countdown starts only when des matches this exact text; any other
                        // des is only toasted. On a match, focus moves to the code field and
                        // countdownText replaces the send button.
                        if (des.equals("验证码已经发到手机")) {
                            codeInput.requestFocus();
                            countdownText.setVisibility(View.VISIBLE);
                            sendCodeButton.setVisibility(View.GONE);
                            smsCountDown.start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ApiClient.TAG_LOGIN:
                // 取消并关闭对话框
                LoadingUtil.setVisibility(loadingLayout, false);
                handleLoginResult(response);
                break;
            case ApiClient.TAG_GET_PUSH_SWITHC:
                String content = response.getResponseBody();
                try {
                    // obj must hold a boolean. A missing or non-boolean value throws, and
                    // pushEntry is then left without its long-press handler.
                    boolean isOpen = new JSONObject(content).getBoolean("obj");
                    if (isOpen) {
                        setupPushScan();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ApiClient.TAG_ONE_KEY_LOGIN:
                //取消并关闭对话框
                LoadingUtil.setVisibility(loadingLayout, false);
                // Type 161 is handled the same way as type 102.
                handleLoginResult(response);
            default:
                break;
        }
    }

    private void handleLoginResult(ApiResponse response) {
        //如果成功
        if (response.getCode() == 200) {
            // A 200 reply without a data object does nothing: no token is stored and the screen
            // stays open.
            JSONObject object = response.getDataObject();
            if (object != null) {
                // Before the screen finishes, the access token is saved under "token" in
                // PreferenceStore and the new-user flag is passed to AppApplication.
                LoginResult result = GsonUtil.fromJson2(LoginResult.class, object.toString());
                //储存返回的token
                PreferenceStore.putValue("token", result.getAccess_token());
                AppApplication.getInstance().setNewUser(result.isNew());
                //提示服务器返回的信息
                RepeatingToast.getInstance().show(response.getDesc());
                FormatUtils.hideKeyboard(this);
                finish();
            }
        } else {
         //提示失败信息
            RepeatingToast.getInstance().show(response.getDesc());
        }
    }

    private void setupPushScan() {
        pushEntry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();
                // Pressing starts the three-second PushScanTimer and lifting cancels it. Only a
                // hold of the full duration reaches onFinish.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pushScanTimer.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        pushScanTimer.cancel();
                        break;
                    default:
                        break;
                }
                // Returning true consumes ACTION_DOWN, which the view needs in order to keep
                // receiving the ACTION_UP that cancels the timer.
                return true;
            }
        });
    }

    @Override
    public void onFailure(ApiResponse response) {
        // The overlay and the send button are freed as on a timeout; only type 102 failures show
        // a toast of their own.
        onError(response);
        switch (response.getType()) {
            //登录失败
            case ApiClient.TAG_LOGIN:
                RepeatingToast.getInstance().show( "请求失败");
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(ApiResponse response) {
        // A failed code or login request (every type but the push switch) hides the overlay and
        // makes the send button usable again, so the user can retry.
        if (response.getType() != ApiClient.TAG_GET_PUSH_SWITHC) {
            LoadingUtil.setVisibility(loadingLayout, false);
            sendCodeButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this, "SMG_zhuce");
    }

    @Override
    protected void onPause() {
        // Page timing ends here, pairing with trackBeginPage in onResume. The keyboard is hidden
        // only once both inputs have been bound.
        StatService.trackEndPage(this, "SMG_zhuce");
        if (codeInput != null && phoneInput != null) {
            FormatUtils.hideKeyboard(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (smsCountDown != null) {
            // Stops the timer, so it no longer ticks on this screen's views, and calls its finish
            // step directly, which makes the send button visible again.
            smsCountDown.cancel();
            smsCountDown.onFinish();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // uiHandler is cleared as well, so no work posted on it runs after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 长按推送入口后打开扫描页的倒计时
     */
    private class PushScanTimer extends CountDownTimer {

        public PushScanTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            pushScanTimer.cancel();
            // Each completed three-second hold starts a new PushScanActivity.
            Intent intent = new Intent(LoginActivity.this, PushScanActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取验证码的读秒倒计时
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example, 59 400 ms remaining becomes 59 through
            // integer division.
            countdownText.setText(getString(R.string.register_get_pin, String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // Brings the send button back in place of countdownText when the minute ends.
            sendCodeButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
        }
    }
}
