/*
 * Lets the user pick a sex and sends it to the server. The current value arrives as a fragment
 * argument and preselects a radio button. Tapping a button replaces it with MAN or WOMAN, and the
 * confirm button sends whatever value is held at that moment. A reply with code 200 closes the
 * screen by popping the back stack.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户性别
 */

public class UpdateSexFragment extends ApiFragment {
    public static final String TAG = "UpdateSexFragment";
    private RadioButton manRadio;
    private RadioButton womenRadio;
    private TextView confirmButton;
    /**
     * Kept only when the fragment has no arguments. Otherwise onCreate overwrites it with the
     * passed value, which is null if nothing was put under "sex".
     */
    private String sex = "UNKNOW";

    public static UpdateSexFragment newInstance(String sex) {
        UpdateSexFragment fragment = new UpdateSexFragment();
        Bundle args = new Bundle();
        args.putString("sex", sex);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(AppCompatActivity appCompatActivity, String sex) {
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        UpdateSexFragment fragment = UpdateSexFragment.newInstance(sex);
        fragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, fragment, "UpdateUserNameFragment").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(), "SMG_xingbie", null);
        if (getArguments() != null) {
            this.sex = getArguments().getString("sex");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_update_sex, container, false);
        bindViews(view);
        showSex();
        bindListeners();
        return view;
    }

    /**
     * Reads the incoming value: "1" checks the man button and "0" the woman button. Any other
     * non-empty value clears both, and a null or empty value leaves the buttons as the layout
     * inflated them.
     */
    private void showSex() {
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("1")) {
                manRadio.setChecked(true);
            } else if (sex.equals("0")) {
                womenRadio.setChecked(true);
            } else {
                manRadio.setChecked(false);
                womenRadio.setChecked(false);
            }
        }
    }

    private void bindListeners() {
        // Each button unchecks the other itself and stores the value that is later sent. A confirm
        // with no tap sends the incoming value unchanged, for example "1".
        manRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                womenRadio.setChecked(false);
                sex = "MAN";
            }
        });
        womenRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manRadio.setChecked(false);
                sex = "WOMAN";
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The result of this request is handled in handleSuccess under TAG_UPDATE_SEX.
                ApiClient.getUpdateUserSex(apiHandler, requestQueue, sex);
            }
        });
    }

    private void bindViews(View view) {
        manRadio = (RadioButton) view.findViewById(R.id.rb_man);
        womenRadio = (RadioButton) view.findViewById(R.id.rb_women);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_xingbie");
        setTitleText("修改性别");
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.trackEndPage(getActivity(), "SMG_xingbie");
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            case ApiClient.TAG_UPDATE_SEX:
                // Only the top-level code field of the raw body is read. A missing field or a
                // malformed body throws JSONException, which is only printed, so no toast appears
                // and the screen stays open.
                String body = response.getResponseBody();
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getInt("code") == 200) {
                        RepeatingToast.getInstance().show("修改成功");
                        // Popping the back stack returns to the screen that opened this one.
                        getFragmentManager().popBackStack();
                    } else {
                        RepeatingToast.getInstance().show("操作失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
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
    public void onDestroyView() {
        super.onDestroyView();
    }

}
