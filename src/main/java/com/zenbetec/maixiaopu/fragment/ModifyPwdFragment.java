/*
 * Changes the balance password in two server steps. The entries are first checked locally, and
 * then the old password is sent for verification. Only when that check returns code 200 is the new
 * password submitted, and success pops back to the settings back-stack entry. The soft keyboard is
 * shown when the view is created and hidden when the fragment is destroyed.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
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
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.RepeatingToast;

public class ModifyPwdFragment extends ApiFragment {
    public static final String TAG = "ModifyPwdFragment";

    private EditText etPwdNew;
    private EditText etPwdOld;
    private TextView tvConfirm;
    private TextView tvForgetPwd;

    public static ModifyPwdFragment newInstance() {
        return new ModifyPwdFragment();
    }

    public static void show(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ModifyPwdFragment modifyPwdFragment = newInstance();
        fragmentManager.beginTransaction()
                .addToBackStack(TAG)
                .replace(R.id.fl_container, modifyPwdFragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
        initViews(v);
        FormatUtils.showKeyboard(getActivity());
        setListeners();
        return v;
    }

    private void setListeners() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the old password is sent here; the new one is read from its field again
                // once the check succeeds.
                if(validateInput()) {
                    String oldPwd = etPwdOld.getText().toString().trim();
                    ApiClient.checkBalancePwd(apiHandler, requestQueue, oldPwd);
                }
            }
        });
        
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BalancePwdSettingFirstFragment.show(mainActivity, 2, 2);
            }
        });
    }

    /**
     * Checks run in order, and only the first failing one shows a toast: empty old, empty new,
     * either not exactly 6 characters, then identical values. For example, old "123456" with new
     * "12345" fails the length check.
     */
    private boolean validateInput() {
        boolean result = false;
        String oldPwd = etPwdOld.getText().toString();
        String newPwd = etPwdNew.getText().toString();
        if(TextUtils.isEmpty(oldPwd)) {
            RepeatingToast.getInstance().show("请输入旧密码");
        } else if(TextUtils.isEmpty(newPwd)) {
            RepeatingToast.getInstance().show("请输入新密码");
        } else if(oldPwd.length() != 6 || newPwd.length() != 6) {
            RepeatingToast.getInstance().show("请输入6位数字密码");
        } else if(oldPwd.equals(newPwd)) {
            RepeatingToast.getInstance().show("新密码与旧密码相同");
        } else {
            result = true;
        }
        return result;
    }

    private void initViews(View v) {
        etPwdNew = (EditText) v.findViewById(R.id.et_pwd_new);
        etPwdOld = (EditText) v.findViewById(R.id.et_pwd_old);
        tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
        tvForgetPwd = (TextView) v.findViewById(R.id.tv_forget_pwd);
        // Focuses the old-password field so the keyboard opened in onCreateView types there first.
        etPwdOld.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("修改密码");
    }

    @Override
    public void onDestroy() {
        FormatUtils.hideKeyboard(getActivity());
        super.onDestroy();
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch(response.getType()) {
            case ApiClient.TAG_CHECK_BALANCE_PWD:
                if(response.getCode() == 200) {
                    String newPwd = etPwdNew.getText().toString().trim();
                    // Runs only after the server accepts the old password; the new password is
                    // read from the field at this moment, so any edit made while the check was
                    // pending is what gets sent.
                    ApiClient.setBalancePwd(apiHandler, requestQueue, 3, newPwd);
                } else {
                    // A non-200 response shows the server's description and ends the chain.
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
            case ApiClient.TAG_SET_BALANCE_PWD:
                if(response.getCode() == 200) {
                    RepeatingToast.getInstance().show("修改成功");
                    // Pops every entry above the one named "SettingFragment"; flag 0 keeps that
                    // entry itself, which is left on top.
                    getFragmentManager().popBackStack("SettingFragment", 0);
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
}
