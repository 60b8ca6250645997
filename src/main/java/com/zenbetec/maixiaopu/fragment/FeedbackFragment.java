/*
 * Shows a feedback screen where the user types free text, sees a live character count, and sends
 * the text with the current shop code through ApiClient.feedBack. show swaps the fragment into the
 * activity's fl_container and pushes it on the back stack. onCreateView binds views before wiring
 * listeners, because the listeners read the bound fields. The reply comes back through the
 * inherited handleSuccess, which shows a toast on a confirmed result and pops the back stack.
 * onResume and onPause bracket page tracking with StatService, and onDestroyView releases the view
 * bindings.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackFragment extends ApiFragment {
    /**
     * Tag given to the transaction in show, so the FragmentManager can find this fragment by tag
     * later.
     */
    public static final String FRAGMENT_TAG="FeedbackFragment";
    @BindView(R.id.et_feedback)
    EditText mEtFeedback;//反馈内容
    @BindView(R.id.tv_text_num)
    TextView mTvTextNum;//字数显示
    @BindView(R.id.tv_commit)
    TextView mTvCommit;
    Unbinder unbinder;

    public FeedbackFragment(){
    }

    /**
     * Returns a new instance with no arguments; it binds nothing itself, since views are bound
     * later in onCreateView.
     */
    public static FeedbackFragment newInstance(){
        return new FeedbackFragment();
    }

    /**
     * 创建实例
     *
     * @param activity
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FeedbackFragment sf = FeedbackFragment.newInstance();
        // replace removes whatever fragment sits in fl_container, and addToBackStack lets back
        // navigation or the popBackStack in handleSuccess restore it. commitAllowingStateLoss lets
        // the commit run even after the activity has saved its state, where a plain commit would
        // throw, at the cost that the change may be lost if that state is restored.
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_container, sf, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a custom event once per creation, with no key-value pairs attached.
        StatService.trackCustomKVEvent(getActivity(), "SMG_yijianfankui",null);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback, container, false);
        // Must run before setupListeners, which dereferences the bound view fields.
        bindViews(rootView);
        setupListeners();
        return rootView;
    }
    private void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    private void setupListeners() {
        mEtFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int currentLength = editable.length();
                // Shows the current length against 200, so 37 typed characters give "37/200"; the
                // count is display only and nothing here stops input past 200.
                mTvTextNum.setText(String.valueOf(currentLength) + "/200");
            }
        });

        mTvCommit.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String content = mEtFeedback.getText().toString();
                // Stays null when the application holds no shop, and is then passed on as null.
                String shopCode = null;
                Shop shop=AppApplication.getInstance().getShop();
                if(shop!=null) shopCode = shop.getShopCode();
                if (!TextUtils.isEmpty(content.replace(" ", ""))) {
                    // Removes every ' ' character, not only leading and trailing ones, so "a b c"
                    // is sent as "abc".
                    content = content.replace(" ", "");
                    // The reply arrives later in handleSuccess, handleFailure or handleTimeout
                    // through the inherited apiHandler.
                    ApiClient.feedBack(apiHandler, requestQueue, content, shopCode);
                } else {
                    RepeatingToast.getInstance().show("意见不能为空哦~");
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_yijianfankui");
        setTitle("意见反馈");
    }

    @Override
    public void handleSuccess(ApiResponse baseResponse) {
        // Only responses of type 116 are handled; any other type falls through and is ignored.
        switch (baseResponse.getType()) {
            case ApiClient.TAG_FEED_BACK:
                String responseBody = baseResponse.getResponseBody();
                if (responseBody != null) {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        // getString throws JSONException when "des" is missing, and the catch
                        // below only logs it, so no toast and no navigation happen.
                        String des = json.getString("des");

                        // Needs both a code of 200 and an exact match of the des text; any other
                        // combination leaves the screen open with no message.
                        if (baseResponse.getCode() == 200&&des.equals("发表成功")) {
                            // The toast is posted to the UI thread through the inherited activity
                            // field.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RepeatingToast.getInstance().show("提交成功");
                                }
                            });
                            // Returns to the fragment shown before this one, since show pushed
                            // this screen onto the back stack.
                            getFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse baseResponse) {

    }

    @Override
    public void handleTimeout(ApiResponse baseResponse) {

    }

    @Override
    public void onPause() {
        StatService.trackEndPage(getActivity(), "SMG_yijianfankui");
        // mEtFeedback is null only while views are not bound, so the keyboard is hidden only while
        // the form exists.
        if (mEtFeedback != null)
            FormatUtils.hideKeyboard(getContext());
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the binding throws IllegalStateException if unbind runs a
        // second time.
        unbinder.unbind();
    }
}
