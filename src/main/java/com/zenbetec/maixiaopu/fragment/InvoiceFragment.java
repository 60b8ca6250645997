/*
 * Collects invoice details (a title, a contact name, a phone number and one of two content
 * categories) and hands them back to the fragment that opened it. Each text field's watcher
 * updates a filled flag and its clear button, then checkFormValid shows either the submit view or
 * the incomplete view, so only one is visible at a time. Tapping the header row opens or closes
 * the category list; picking a category fills the value text, closes the list and rechecks the
 * form. A valid submit delivers the values through the target fragment's onActivityResult and pops
 * the back stack.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.DateUtils;
import com.zenbetec.maixiaopu.util.ImageRotator;
import com.zenbetec.maixiaopu.util.RepeatingToast;

/**
 * 发票信息
 */
public class InvoiceFragment extends ApiFragment implements View.OnClickListener {
    /**
     * Tag given to the transaction in show, for later lookup by tag.
     */
    public static final String FRAGMENT_TAG = "InvoiceFragment";
    @BindView(R.id.tv_invoice_title)
    TextView mTvInvoiceTitle;//请输入发票抬头
    @BindView(R.id.et_invoice_title)
    EditText mEtInvoiceTitle;//请输入发票抬头
    @BindView(R.id.iv_title_delete)
    ImageButton mIvTitleDelete;
    @BindView(R.id.tv_invoice_info_value)
    TextView mTvInvoiceInfoValue;//选择发票信息值
    @BindView(R.id.iv_expand)
    ImageView mIvExpand;
    @BindView(R.id.ll_container)
    LinearLayout mLlContainer;
    @BindView(R.id.et_construct_name)
    EditText mEtConstructName;//建单人
    @BindView(R.id.iv_name_delete)
    ImageButton mIvNameDelete;
    @BindView(R.id.et_mobile)
    EditText mEtMobile;//联系号码
    @BindView(R.id.iv_mobile_delete)
    ImageButton mIvMobileDelete;
    @BindView(R.id.tv_baihuo)
    TextView mTvBaihuo;//日用百货
    @BindView(R.id.tv_3c)
    TextView mTv3c;//3C产品
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.rl_invoice_info)
    RelativeLayout mRlInvoiceInfo;
    @BindView(R.id.tv_can_do)
    TextView mTvCanDo;//选择完毕
    @BindView(R.id.tv_cant_do)
    TextView mTvCantDo;//选择完毕

    /**
     * Tracks whether the category list is open; it starts closed and is flipped only in onClick.
     */
    private boolean isExpanded = false;

    Unbinder unbinder;
    /**
     * These three flags mirror whether each text field is non-blank and are written only by the
     * text watchers; the category choice has no flag and is read from the view text instead.
     */
    private boolean isNameFilled;
    private boolean isMobileFilled;
    private boolean isTitleFilled;


    public InvoiceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_invoice, container, false);
        bindViews(rootView);
        // Applies the current isExpanded flag to the list without rotating the arrow, so a fresh
        // instance starts with the list hidden.
        updateContainerVisibility();
        // Until a watcher or a category choice first calls checkFormValid, the layout decides
        // which of the two submit views shows.
        setupListeners();
        return rootView;
    }

    private void updateContainerVisibility() {
        mLlContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
    }

    /**
     * 创建实例
     */
    public static InvoiceFragment newInstance() {
        return new InvoiceFragment();
    }

    public static void show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        InvoiceFragment sf = InvoiceFragment.newInstance();
        // The screen it opens over takes the result.
        sf.setTargetFragment(fm.findFragmentById(R.id.fl_container), RechargeFragment.REQUEST_INVOICE);
        // Replaces whatever sits in fl_container and pushes this screen on the back stack, so
        // returnResult's popBackStack restores the previous fragment. The commit runs even after
        // the activity has saved its state.
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_container, sf, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void setupListeners() {
        mRlInvoiceInfo.setOnClickListener(this);
        mTvBaihuo.setOnClickListener(this);
        mTv3c.setOnClickListener(this);
        mIvTitleDelete.setOnClickListener(this);
        mIvNameDelete.setOnClickListener(this);
        mIvMobileDelete.setOnClickListener(this);
        mTvCanDo.setOnClickListener(this);
        mTvCantDo.setOnClickListener(this);
        //发票抬头
        mEtInvoiceTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String title = editable.toString();
                // Emptying the field, including through the clear button, sets the flag to false,
                // hides the button and marks the form incomplete again.
                isTitleFilled = !DateUtils.isBlank(title);
                mIvTitleDelete.setVisibility(isTitleFilled ? View.VISIBLE : View.GONE);
                checkFormValid();
            }
        });
        //构单人
        mEtConstructName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = editable.toString();
                isNameFilled = !DateUtils.isBlank(name);
                mIvNameDelete.setVisibility(isNameFilled ? View.VISIBLE : View.GONE);
                checkFormValid();
            }
        });
        //联系号码
        mEtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mobile = editable.toString();
                isMobileFilled = !DateUtils.isBlank(mobile);
                mIvMobileDelete.setVisibility(isMobileFilled ? View.VISIBLE : View.GONE);
                checkFormValid();
            }
        });
    }


    /**
     * Shows or hides the list and turns the arrow image to match; callers must keep isExpanded in
     * step, because this method does not set it.
     */
    private void setExpanded(boolean expand) {
        mLlContainer.setVisibility(expand ? View.VISIBLE : View.GONE);
        ImageRotator.rotateImage(mIvExpand, expand);
    }


    private void updateSubmitState(boolean enable) {
        // The two views always take opposite states, so exactly one of the submit and incomplete
        // actions can be tapped.
        mTvCanDo.setVisibility(enable ? View.VISIBLE : View.GONE);
        mTvCantDo.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    private void checkFormValid() {
        // Reads the chosen category from the displayed text, which stays blank until tv_baihuo or
        // tv_3c is tapped, so the three text fields alone never enable submit.
        boolean isInvoiceInfoFilledOut = !DateUtils.isBlank(mTvInvoiceInfoValue.getText().toString());
        // For example, a filled title and name with an empty phone and a chosen category give
        // false and show the incomplete view.
        if (isTitleFilled && isNameFilled && isMobileFilled && isInvoiceInfoFilledOut) {
            updateSubmitState(true);
        } else {
            updateSubmitState(false);
        }
    }

    private void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("发票信息");
    }

    @Override
    public void handleSuccess(ApiResponse baseResponse) {
    }

    @Override
    public void handleFailure(ApiResponse baseResponse) {

    }

    @Override
    public void handleTimeout(ApiResponse baseResponse) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all bound view fields; a second unbind on the same binding would throw.
        unbinder.unbind();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_delete://删除标题
                // Setting empty text fires the title watcher, which clears isTitleFilled, hides
                // this button and rechecks the form.
                mEtInvoiceTitle.setText("");
                break;
            case R.id.rl_invoice_info://展开收起信息
                // Toggles the flag and the view together, so later taps keep alternating between
                // open and closed.
                if (isExpanded) {
                    isExpanded = false;
                    setExpanded(false);
                } else {
                    isExpanded = true;
                    setExpanded(true);
                }
                break;
            case R.id.tv_baihuo://选择日用百货信息
                // Choosing fills the value, closes the list and rechecks, because the category is
                // the only requirement not covered by a text watcher.
                mTvInvoiceInfoValue.setText("日用百货");
                isExpanded = false;
                setExpanded(false);
                checkFormValid();
                break;
            case R.id.tv_3c://选择3C产品信息
                mTvInvoiceInfoValue.setText("3C产品");
                isExpanded = false;
                setExpanded(false);
                checkFormValid();
                break;
            case R.id.iv_name_delete://删除建单人姓名
                mEtConstructName.setText("");
                break;
            case R.id.iv_mobile_delete://删除联系号码
                mEtMobile.setText("");
                break;
            case R.id.tv_can_do://资料完整可以提交
                // Sends the texts exactly as they appear on screen, untrimmed.
                returnResult(mEtInvoiceTitle.getText().toString(),
                        mTvInvoiceInfoValue.getText().toString(),
                        mEtConstructName.getText().toString(),
                        mEtMobile.getText().toString());
                break;
            case R.id.tv_cant_do://资料不完整不可以提交
                // Reached only when the incomplete view is tapped, which is visible only while
                // checkFormValid last found a missing value.
                RepeatingToast.getInstance().show("信息不完整");
                break;
        }
    }

    /**
     * 返回target fragment并且传递数据
     *
     * @param headerTitle
     */
    protected void returnResult(String headerTitle, String invoiceInfoValue, String constructName, String mobile) {
        // Without a target fragment nothing is sent and this screen stays open.
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", headerTitle);
            bundle.putString("content", invoiceInfoValue);
            bundle.putString("name", constructName);
            bundle.putString("phone", mobile);
            data.putExtras(bundle);
            // Calls the target directly with request code 1201 and RESULT_OK; the receiver finds
            // the values under the keys title, content, name and phone in the Intent extras.
            getTargetFragment().onActivityResult(
                    RechargeFragment.REQUEST_INVOICE, Activity.RESULT_OK, data);
            FragmentManager fm = getFragmentManager();
            // getFragmentManager returns null once the fragment is no longer attached, and the
            // check skips the pop in that case.
            if (fm != null) {
                fm.popBackStack();
            }
        }
    }

}
