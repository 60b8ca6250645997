/*
 * Runs the second step of setting a balance password: the user enters a password twice and it is
 * sent with setBalancePwd for the type passed from the first step. On success, type and source
 * choose which earlier back-stack entry to return to. With type 1 and source 1, the password is
 * also sent in a local "android.intent.action.freepay" broadcast before returning to
 * FreePaymentFragment. Other type 1 cases and all type 2 cases return to SettingFragment.
 */
package com.zenbetec.maixiaopu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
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
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.RepeatingToast;

public class BalancePwdSettingSecondFragment extends ApiFragment {
    public static final String TAG = "BalancePwdSettingSecondFragment";


    private EditText passwordInput;
    private EditText comformInput;

    private TextView comformButton;


    /**
     * The 1 is replaced in onCreate by the value from the arguments.
     */
    private int type=1;
  private  int  source;


    public static BalancePwdSettingSecondFragment newInstance(int type,int source) {
        BalancePwdSettingSecondFragment fragment = new BalancePwdSettingSecondFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(AppCompatActivity context, int type,int source) {
        FragmentManager fm = context.getSupportFragmentManager();
        BalancePwdSettingSecondFragment f = newInstance(type,source);
        // The back-stack entry has no name, so the named pops in handleSuccess remove this entry
        // together with every entry above the named one.
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_container, f, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments Bundle set by newInstance.
        type = getArguments().getInt("type");
        source= getArguments().getInt("source");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balance_pwd_setting_second, container, false);
        bindViews(view);

        setListeners();
        return view;
    }

    private void bindViews(View view) {
        passwordInput = (EditText) view.findViewById(R.id.et_pwd);
        comformInput = (EditText) view.findViewById(R.id.et_pwd_same);
        comformButton = (TextView) view.findViewById(R.id.tv_confirm);
        passwordInput.requestFocus();
    }

    private void setListeners() {

        comformButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (isPasswordValid()) {
                    // Validation counted the text as typed; the value sent has leading and
                    // trailing whitespace trimmed.
                    String password = passwordInput.getText().toString().trim();
                    ApiClient.setBalancePwd(apiHandler, requestQueue, type, password);
                }
            }
        });

    }

    /**
     * Either field empty, or either not exactly 6 characters, gives the same toast; equal length
     * but different text gives a mismatch toast. For example, "12345" twice fails,
     * "123456"/"123457" fails and "123456" twice passes. Digits are not checked.
     */
    private boolean isPasswordValid() {
        boolean result = false;
        String password = passwordInput.getText().toString();
        String confirmPW = comformInput.getText().toString();

        if(TextUtils.isEmpty(password)||TextUtils.isEmpty(confirmPW)){
            RepeatingToast.getInstance().show("请输入6位数字密码");
        } else if(password.length()!=6||confirmPW.length() != 6){
            RepeatingToast.getInstance().show("请输入6位数字密码");
        } else  if(!password.equals(confirmPW)){
            RepeatingToast.getInstance().show("密码输入不一致");
        } else {
            result = true;
        }
        return  result ;
    }


    @Override
    public void handleSuccess(ApiResponse response) {
        // TAG_SET_BALANCE_PWD is the only reply this fragment handles.
        switch (response.getType()) {
            case ApiClient.TAG_SET_BALANCE_PWD://设置密码
                if (response.getCode() == 200) {
                    RepeatingToast.getInstance().show("设置成功");
                    // 关闭页面
                    FragmentManager fm = getFragmentManager();
                    if (type == 1) {
                        if (source == 1) {
                            // 免密支付
                            Intent mIntent = new Intent("android.intent.action.freepay");
                            // The broadcast carries the untrimmed field text under "pwd" to
                            // receivers registered in this process.
                            mIntent.putExtra("pwd", passwordInput.getText().toString());
                            // 发送广播
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);

                            fm.popBackStack("FreePaymentFragment", 0);
                        } else {

                            fm.popBackStack("SettingFragment", 0);
                        }
                    } else if (type == 2) {
                        fm.popBackStack("SettingFragment", 0);
                    }
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {
    }

    @Override
    public void handleTimeout(ApiResponse response) {

    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("余额密码设置");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard that the password fields used.
        FormatUtils.hideKeyboard(getActivity());
    }
}
