/*
 * Builds the settings screen: it shows the app version and cache size, fetches whether a balance
 * payment password exists, and routes row taps through onClick. Views are injected by ButterKnife
 * in bindViews and released in onDestroyView through the stored Unbinder. Two requests go through
 * ApiClient: the password state at startup and the version check on tap. Both answers arrive in
 * handleSuccess, which shows the update dialog or a toast, or installs the password row's
 * listener. balancePwdState links the password-state answer to what a tap on that row opens.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.AppVersion;
import com.zenbetec.maixiaopu.service.DownLoadService;
import com.zenbetec.maixiaopu.util.CacheUtil;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.PreferenceStore;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends ApiFragment implements View.OnClickListener {

    public static final String TAG = "SettingFragment";
    /**
     * Request code passed when opening login after logout.
     */
    public static final int REQUEST_CODE_LOGIN = 1200;

    /**
     * The fields below are filled by ButterKnife from the ids in their annotations, so they are
     * set only between bindViews and onDestroyView.
     */
    @BindView(R.id.rl_balance_pwd_setting)  //  余额支付密码设置
    RelativeLayout mRlBalancePwdSetting;
    @BindView(R.id.rl_about_us)   //  关于我们
            RelativeLayout mRlAboutUs;
    @BindView(R.id.tv_version)   //  当前版本
            TextView mTvVersion;
    @BindView(R.id.rl_check_update)   //  检查更新
            RelativeLayout mRlCheckUpdate;
    @BindView(R.id.tv_cache)   //  缓存大小
            TextView mTvCache;
    @BindView(R.id.rl_clear_cache)   //  清除缓存
            RelativeLayout mRlClearCache;
    @BindView(R.id.tv_out_login)  //  退出登录
            TextView mTvOutLogin;

    /**
     * Kept so onDestroyView can clear the injected views.
     */
    Unbinder unbinder;
    /**
     * Created on the first update prompt and reused afterwards.
     */
    private Dialog updateDialog;

    //  余额支付密码状态：0 未设置，1 已设置
    private int balancePwdState = 2;


    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    public static void show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SettingFragment settingFragment = SettingFragment.newInstance();
        // This screen's back stack entry is named with TAG; the fragment replaces fl_container and
        // the commit is allowed after state is saved.
        fm.beginTransaction()
                .addToBackStack(TAG)
                .replace(R.id.fl_container, settingFragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(),"SMG_shezhi",null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching it; views are then bound before
        // listeners are set and data is written into them.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setting, container, false);
        bindViews(view);
        setListeners();
        initData();
        return view;
    }

    private void initData() {
        showCacheSize();
        // The version name of the running app is formatted into the version label; the
        // password-state request goes out last and is answered in handleSuccess.
        String localVersionName = FormatUtils.getVersionName(mainActivity);
        mTvVersion.setText(String.format("当前版本%1$s", localVersionName));
        ApiClient.getBalancePwdState(apiHandler, requestQueue);
    }

    //  缓存处理方法
    public void showCacheSize() {
        // Any failure while measuring the cache is only printed, and the label keeps its previous
        // text.
        try {
            mTvCache.setText(CacheUtil.getCacheSize(mainActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        mRlAboutUs.setOnClickListener(this);//关于我们
        mRlCheckUpdate.setOnClickListener(this);//检查更新
        mRlBalancePwdSetting.setOnClickListener(this);  //  余额支付密码设置
        mRlClearCache.setOnClickListener(this);   //  清理缓存
        mTvOutLogin.setOnClickListener(this);//退出登录
    }

    /**
     * 显示版本更新dialog
     */
    private void showUpdateDialog(final AppVersion version) {
        // The dialog is built once; later calls reuse it and set it up again only when it is not
        // already visible.
        if (updateDialog == null)
            updateDialog = LoadingDialog.createDialog(mainActivity, R.layout.dialog_update_version);
        if (!updateDialog.isShowing()) {
            updateDialog.show();
            TextView tv_version_info = (TextView) updateDialog.findViewById(R.id.tv_version_info);
            TextView tv_to_update = (TextView) updateDialog.findViewById(R.id.tv_to_update);
            ImageView ib_dialog_cancel = (ImageView) updateDialog.findViewById(R.id.ib_dialog_cancel);
            tv_version_info.setText(version.getUpdateContent());

            tv_to_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap starts the download only when a URL is present and the application
                    // reports its last download as complete. The flag is set to false first, so
                    // further taps do nothing until it is set back.
                    if (!TextUtils.isEmpty(version.getUrl())) {
                        if (AppApplication.getInstance().isApkDownloadClomplete()) {
                            AppApplication.getInstance().setApkDownloadClomplete(false);
                            DownLoadService.startDownload(getActivity(), version.getUrl(), version.getVersionName());
                            RepeatingToast.getInstance().showLong("正在下载...");

                        }
                    }
                }
            });

            ib_dialog_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // cancel closes the dialog but keeps the instance for the next prompt.
                    updateDialog.cancel();
                }
            });
        }
    }

    private void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on this row here only installs setBalancePwdClickListener's handler, which
            // then takes over from this fragment as the row's listener.
            case R.id.rl_balance_pwd_setting:   //  余额支付密码设置
                setBalancePwdClickListener();
                break;
            case R.id.rl_about_us:   //  关于我们
                // Opens the about page as a web screen whose address is the server base plus a
                // fixed page path.
                WebFragment.show(mainActivity, "关于我们", com.zenbetec.maixiaopu.model.NetConsts.SERVER + "nativeH5/news_onlyImg.html?id=3", 1);
                break;
            case R.id.rl_check_update:

                // Sends the version check for the android platform; the answer is handled under
                // TAG_CHECK_APP_VERSION.
                ApiClient.checkAppVersion(apiHandler, requestQueue, "android");
                break;
            case R.id.rl_clear_cache:
                // Clears the cache, then reads the size again so the label shows the new value.
                CacheUtil.clearCache(mainActivity);
                RepeatingToast.getInstance().show("清理成功");
                showCacheSize();
                break;
            case R.id.tv_out_login:
                // Logging out overwrites the stored token and resets lastTime to 0. It then sends
                // the user to the home tab, refreshes it, and opens login expecting a result under
                // REQUEST_CODE_LOGIN.
                PreferenceStore.putValue("token", "");
                RepeatingToast.getInstance().show("已退出登录");
                mainActivity.selectTab(R.id.ll_home);
                mainActivity.refreshHomeFragment();
                PreferenceStore.putValue("lastTime", 0L);
                LoadingUtil.startLoginForResult(mainActivity, null, REQUEST_CODE_LOGIN);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("设置");
    }



    @Override
    public void handleSuccess(ApiResponse response) {
        switch (response.getType()) {
            case ApiClient.TAG_CHECK_APP_VERSION:
                // Only the first entry of the returned version list is compared; a list that is
                // present but empty shows nothing.
                JSONArray array = response.getDataArray();
                if (array != null) {
                    List<AppVersion> appVersions = GsonUtil.parseList(array.toString(), AppVersion.class);
                    int currentVersionCode = FormatUtils.getVersionCode(getActivity());
                    if (appVersions != null && appVersions.size() > 0) {
                        AppVersion appVersion = appVersions.get(0);
                        // A newer server build opens the dialog: with installed version code 5 and
                        // server code 6 the prompt appears, while an equal or lower code shows the
                        // up-to-date toast.
                        if (currentVersionCode < appVersion.getVersionCode()) {
                            showUpdateDialog(appVersion);
                        } else {
                            RepeatingToast.getInstance().show("当前为最新版本");
                        }
                    }
                } else {
                    RepeatingToast.getInstance().show("没有新版本信息");
                }
                break;
            case ApiClient.TAG_GET_BALANCE_PWD_STATE:
                // Only code 200 counts as success; any other code shows the server's description.
                int code = response.getCode();

                if (code == 200) {
                    String json = response.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The state is read from the obj field of the raw body; a missing or
                        // non-integer field lands in the catch and keeps the previous state.
                        balancePwdState = jsonObject.getInt("obj");
                        setBalancePwdClickListener();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    RepeatingToast.getInstance().show(response.getDesc());
                }
                break;
        }
    }

    //  修改支付密码设置逻辑
    private void setBalancePwdClickListener() {
        // Replaces the row's listener, so later taps no longer reach onClick. The branch is chosen
        // at tap time from the current balancePwdState. The starting value 2 matches neither
        // branch, so a tap does nothing until the server reports 0 or 1.
        mRlBalancePwdSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (balancePwdState == 0) {
                    BalancePwdSettingFirstFragment.show(mainActivity, 1, 2);  //  首次设置余额支付密码
                } else if (balancePwdState == 1) {
                    ModifyPwdFragment.show(mainActivity);  //  修改支付密码
                }
            }
        });

    }

    /**
     * Failures and timeouts of both requests are ignored, so in that case the password row keeps
     * its starting state of 2.
     */
    @Override
    public void handleFailure(ApiResponse response) {
    }

    @Override
    public void handleTimeout(ApiResponse response) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the injected views; the Unbinder throws if it is unbound twice.
        unbinder.unbind();
    }

}
