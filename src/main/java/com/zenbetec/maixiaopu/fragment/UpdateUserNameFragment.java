/*
 * Lets the user edit their nickname. The current name arrives as the name argument, is read in
 * onCreate and is prefilled into the input. The confirm button checks the text before sending it
 * through ApiClient. The answer comes back in handleSuccess, which checks the body's des field
 * and, on success, pops this screen off the back stack. Views are injected in bindViews and
 * released in onDestroyView; the soft keyboard is opened when listeners are set and hidden again
 * in onPause.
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.util.DateUtils;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserNameFragment extends ApiFragment {
    @BindView(R.id.et_update_name)
    EditText etUpdateName;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    /**
     * Name shown when the screen opened; used both to prefill the input and to reject an unchanged
     * submission.
     */
    private String originalName;

    Unbinder unbinder;

    public static final String TAG = "UpdateUserNameFragment";

    /**
     * Stores the name in the arguments bundle, so it survives the fragment being recreated.
     */
    public static UpdateUserNameFragment newInstance(String userName) {
        UpdateUserNameFragment f = new UpdateUserNameFragment();
        Bundle args = new Bundle();
        args.putString("name", userName);
        f.setArguments(args);
        return f;
    }

    public static void show(AppCompatActivity activity, String userName) {
        FragmentManager fm = activity.getSupportFragmentManager();
        UpdateUserNameFragment fragment = newInstance(userName);
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_container, fragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(),"SMG_nichen",null);
        // Without arguments, originalName stays null, the input starts empty and no entered name
        // counts as unchanged.
        if (getArguments() != null) {
            originalName = getArguments().getString("name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_update_username, container, false);

        bindViews(view);
        showOriginalName();
        setListeners();
        return view;
    }

    private void showOriginalName() {
        if (!TextUtils.isEmpty(originalName)) {
            etUpdateName.setText(originalName);
        }
    }

    private void setListeners() {
        // Opens the keyboard on the name field as soon as the screen is set up.
        FormatUtils.showSoftInput(etUpdateName);
        tvConfirm.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String updateName = etUpdateName.getText().toString();
                // Checks run in order, and the first failing one shows its toast and stops: blank,
                // same as before, shorter than 1, longer than 6 (a 7-character name is rejected),
                // all digits. Only text that passes every check is sent.
                if (DateUtils.isBlank(updateName)) {
                    RepeatingToast.getInstance().show("请输入昵称");

                } else if (updateName.equals(originalName)) {
                    RepeatingToast.getInstance().show("昵称与原昵称相同");
                } else if (updateName.length() < 1) {
                    RepeatingToast.getInstance().show("昵称长度不能小于1个字符");
                } else if (updateName.length() > 6) {
                    RepeatingToast.getInstance().show("昵称长度不能超过6个字符");
                } else if (FormatUtils.isNumeric(updateName)) {
                    RepeatingToast.getInstance().show("昵称不能为纯数字");
                } else {
                    ApiClient.getUpdateUserName(apiHandler, requestQueue, updateName);
                }
            }
        });
    }

    private void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(),"SMG_nichen");
        setTitleText("修改用户名");
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            case ApiClient.TAG_UPDATE_USERNAME:
                String json = response.getResponseBody();
                try {
                    JSONObject object = new JSONObject(json);
                    String detail = object.getString("des");
                    // Success is recognized only by the des field matching the expected text; any
                    // other answer leaves the screen open with no message.
                    if (!TextUtils.isEmpty(detail) && detail.equals("操作成功")) {
                        RepeatingToast.getInstance().show("修改成功");
                        // Popping the back stack returns to the previous screen after the toast.
                        getFragmentManager().popBackStack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Failures and timeouts are ignored; the user can tap confirm again.
     */
    @Override
    public void handleFailure(ApiResponse response) {

    }

    @Override
    public void handleTimeout(ApiResponse response) {
    }

    @Override
    public void onPause()
    {
        // Analytics page timing ends and the keyboard is hidden before the superclass pauses; the
        // null check skips hiding when the views are not bound.
        StatService.trackEndPage(getActivity(),"SMG_nichen");
        if(etUpdateName != null)
        {
            FormatUtils.hideSoftInput(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected fields, so any later access through them finds null.
        unbinder.unbind();
    }
}
