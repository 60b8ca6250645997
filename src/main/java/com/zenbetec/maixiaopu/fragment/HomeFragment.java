/*
 * Drives the home screen: a pull-to-refresh list whose adapter gets a banner header row and a
 * recommended-activities row, both filled from server calls tied to the current shop. On first
 * view creation it picks the shop to load for. That is either the saved shop or one found through
 * Baidu location plus a server locate call, with a timer that falls back to loading with no shop.
 * Every request goes out through ApiClient with the inherited apiHandler and requestQueue, and
 * each reply comes back to handleSuccess, which switches on the response type and often sends the
 * next request. For a logged-in user, loading begins with a token refresh, and its reply resumes
 * loading with the shop code kept in pendingShopCode.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.adapter.HomeAdapter;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.AppVersion;
import com.zenbetec.maixiaopu.model.bean.Banner;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.Layout;
import com.zenbetec.maixiaopu.model.bean.RecommendActivity;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.service.DownLoadService;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.PreferenceStore;
import com.zenbetec.maixiaopu.util.RepeatingToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends MemberCardFragment implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Tag under which show() places this fragment in the container.
     */
    public static final String FRAGMENT_TAG = "HomeFragment";
    /**
     * Request code checked in onActivityResult; a result carrying a "shop" extra becomes the
     * current shop.
     */
    public static final int REQUEST_SELECT_SHOP = 2001;
    /**
     * Request code for the login screen, opened from a pull-down or the message icon when no user
     * is logged in.
     */
    public static final int REQUEST_LOGIN=1001;
    private static final int UNUSED_CODE = 124;
    /**
     * Preference key holding the version code of the last update dialog shown, so an optional
     * update is offered once per version.
     */
    private static final String VERSION_RELEASE_KEY = "versionrelease";
    /**
     * Level sent with the activity request in place of a user level when nobody is logged in.
     */
    private static final int DEFAULT_LEVEL = 99;
    /**
     * Type argument passed on every home-activities request.
     */
    private static final String HOME_ACTIVITY_TYPE = "2";
    /**
     * Passed to LocateTimer as its tick interval; the timer's total length is the 2000 ms given
     * beside it, so the fallback fires after 2000 ms.
     */
    private static final int LOCATE_TIMEOUT = 3000;
    private HomeAdapter homeAdapter;
    private RelativeLayout homeLayout;
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Passed to HomeAdapter when it is built; created only when null, so a recreated view reuses
     * the same lists.
     */
    private List<Layout> layouts;
    private List<Banner> banners;
    private List<RecommendActivity> activities;

    private Dialog updateDialog;
    private RelativeLayout progressLayout;
    private RelativeLayout netErrorLayout;
    /**
     * Shop this screen loads content for; null means requests go out with no shop code.
     */
    private Shop currentShop;
    /**
     * Set from a shop-picker result or from a locate reply that matches the saved shop.
     */
    private Shop selectedShop;
    /**
     * Shop code stored across the token refresh; handleLoginResult reads it to decide what to
     * load.
     */
    private String pendingShopCode;
    public LocationClient locationClient = null;
    public BDLocationListener locationListener;
    View rootView;
    private Dialog loadingDialog;
    private TextView redPointView;
    private TextView refreshButton;
    /**
     * Location watchdog; started with each location request and cancelled only by a usable fix or
     * onDestroy.
     */
    private LocateTimer locateTimer;
    private RelativeLayout messageLayout;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity has saved its
     * state, at the cost of the transaction possibly not being restored.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        HomeFragment fragment = HomeFragment.newInstance();
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment, HomeFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Reports a custom stats event each time the fragment is created, separate from the page
     * tracking in onResume/onPause.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(), "SMG_shouye",null);

    }

    /**
     * Order matters: bindViews must run before initData, because setupAdapter can reach
     * locateCurrentShop, which uses progressLayout and refreshLayout. setupRecyclerView must come
     * after initData, because the adapter is created there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(rootView);
        initData();
        bindListeners();
        setupRecyclerView();
        return rootView;
    }

    /**
     * Only pull-from-start is enabled, which matches the empty onPullUpToRefresh.
     */
    private void setupRecyclerView() {
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(homeAdapter);
    }

    /**
     * Reloads currentShop from the application on every view creation, but builds the lists and
     * timer only once per fragment instance.
     */
    private void initData() {
        currentShop = AppApplication.getInstance().getShop();
        if (layouts == null) {
            layouts = new ArrayList<>();
        }
        if (banners == null) {
            banners = new ArrayList<>();
        }
        if (activities == null) {
            activities = new ArrayList<>();
        }
        if (locateTimer == null) {
            locateTimer = new LocateTimer(2000,LOCATE_TIMEOUT);
        }
        initLayouts();
        setupAdapter();
    }

    /**
     * Clearing first keeps exactly two rows, header then recommend, however many times the view is
     * recreated.
     */
    private void initLayouts() {
        layouts.clear();
        Layout bannerLayout = new Layout();
        bannerLayout.setLayoutType(Layout.TYPE_HEADER);
        Layout activityLayout = new Layout();
        activityLayout.setLayoutType(Layout.TYPE_RECOMMEND);
        layouts.add(bannerLayout);
        layouts.add(activityLayout);
    }

    /**
     * The first call builds the adapter, starts shop location and checks the app version. Later
     * calls, after a view recreation, reuse the adapter and only refresh data and, for a logged-in
     * user, the unread and coupon counts.
     */
    private void setupAdapter() {
        if (homeAdapter == null) {
            homeAdapter = new HomeAdapter(this, layouts, banners, activities);
            locateCurrentShop();
            ApiClient.checkAppVersion(apiHandler, requestQueue,"android");
        } else {
            if(currentShop==null&&AppApplication.getInstance().getShop()!=null){
                loadHomeData(AppApplication.getInstance().getShop().getShopCode());
            }
            if (AppApplication.getInstance().isLogIn()) {
                ApiClient.getNoReadMessage(apiHandler, requestQueue);
                ApiClient.getNoReceiveCouponNum(apiHandler,requestQueue);
            }
        }
    }

    /**
     * Used by the network-error retry button; repeats the first-load steps without recreating the
     * adapter.
     */
    private void relocate() {
        locateCurrentShop();
        ApiClient.checkAppVersion(apiHandler, requestQueue,"android");
    }

    /**
     * With no saved shop, content loads without a shop code. With a saved shop and the application
     * asking for a location, a fix is attempted if location services are on; otherwise the shop is
     * dropped. With no location needed, the saved shop's code is used directly.
     */
    private void locateCurrentShop() {
        if (currentShop == null) {
            loadHomeData(null);
        } else {
            if(AppApplication.getInstance().isNeedLocate()) {
                if(FormatUtils.isLocationEnabled(mainActivity)){
                    startLocation(true);
                }else{
                    showLocationPermissionDialog();
                    RepeatingToast.getInstance().showLong("请扫码定位门店");
                    mainActivity.shopNameView.setText("扫码定位门店");
                    // Clearing both the field and the application's copy makes later loads and
                    // pull-downs treat the user as having no shop.
                    currentShop=null;
                    AppApplication.getInstance().setShop(currentShop);
                    loadHomeData(null);
                }
            }else{
                loadHomeData(currentShop.getShopCode());
            }
        }
        // The progress view shown here stays up until a success, failure or timeout reply, the
        // location failure branch, or the locate timer hides it.
        mainActivity.updateShop(currentShop);
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, true);
    }
    /**
     * Same logic as the location branch of locateCurrentShop, but without checking for a saved
     * shop or the application's locate flag.
     */
    public void locateShopAgain(){
        if(FormatUtils.isLocationEnabled(mainActivity)){
            startLocation(true);
        }else{
            showLocationPermissionDialog();
            RepeatingToast.getInstance().showLong("请扫码定位门店");
            mainActivity.shopNameView.setText("扫码定位门店");
            currentShop=null;
            AppApplication.getInstance().setShop(currentShop);
            loadHomeData(null);
        }
        mainActivity.updateShop(currentShop);
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, true);
    }

    /**
     * Start the client, then the timer, then request a fix, so the timer covers the whole wait. A
     * new listener is registered on each call.
     */
    private void startLocation(boolean needStart) {
        locationClient = AppApplication.getInstance().getLocationClient(needStart);
        locationListener = new BaiduLocationListener();
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locateTimer.start();
        locationClient.requestLocation();
    }

    /**
     * A logged-in user gets a token refresh first, and its TAG_REFRESH_TOKEN reply calls
     * loadContent with pendingShopCode. Anyone else loads at once.
     */
    public void loadHomeData(String shopCode) {
        if (AppApplication.getInstance().isLogIn()) {
            pendingShopCode = shopCode;
            ApiClient.refreshToken(apiHandler, requestQueue);
        } else {
            loadContent(shopCode);
        }
    }
    /**
     * Sends the banner, count and activity requests without waiting for one another; each reply is
     * handled on its own in handleSuccess.
     */
    public void loadContent(String shopCode) {
        ApiClient.getBanners(apiHandler, requestQueue);
        if (AppApplication.getInstance().isLogIn()) {
            ApiClient.getNoReadMessage(apiHandler, requestQueue);
            ApiClient.getNoReceiveCouponNum(apiHandler,requestQueue);
        }
        loadHomeActivities(shopCode);
    }

    /**
     * For example, a guest with shop code "A1" sends ("A1", "99", "2"). A logged-in user with no
     * cached User triggers a profile fetch instead.
     */
    private void loadHomeActivities(String shopCode) {
        if (AppApplication.getInstance().isLogIn()) {
            User user = AppApplication.getInstance().getCurrentUser();
            if (user != null) {
                ApiClient.getHomeActivities(apiHandler, requestQueue, shopCode, user.getLevel(), HOME_ACTIVITY_TYPE);
            } else {
                // The TAG_GET_USER_INFO reply stores the user and requests activities with
                // currentShop's code, not with the shopCode passed here.
                ApiClient.getUserInfo(apiHandler, requestQueue);
            }
        } else {
            ApiClient.getHomeActivities(apiHandler, requestQueue, shopCode, String.valueOf(DEFAULT_LEVEL), HOME_ACTIVITY_TYPE);
        }
    }

    private void bindViews(View rootView) {
        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.prv_home);
        // The list view lives inside the pull-to-refresh wrapper; the adapter and layout manager
        // go on this inner view.
        recyclerView = refreshLayout.getRefreshableView();
        homeLayout=(RelativeLayout)rootView.findViewById(R.id.rl_home);
        progressLayout=(RelativeLayout)rootView.findViewById(R.id.rl_pb_form);
        netErrorLayout=(RelativeLayout)rootView.findViewById(R.id.rl_net_error);
        refreshButton=(TextView)rootView.findViewById(R.id.tv_refresh);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        // The retry button hides the error view before starting a fresh load, so a second timeout
        // can show it again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingUtil.setNetErrorVisible(netErrorLayout, refreshLayout, false);
                relocate();
            }
        });
    }

    /**
     * A result with this request code and a "shop" extra is applied whatever the result code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_SHOP && data != null && data.getExtras() != null) {
            selectedShop = (Shop) data.getExtras().getSerializable("shop");
            if (selectedShop != null) {
                AppApplication.getInstance().setShop(selectedShop);
                applyShop(selectedShop);
            }
        }
    }
    /**
     * The first button closes the dialog and opens the system location settings; the second only
     * closes it. The dialog is built on each call.
     */
    private void showLocationPermissionDialog(){
        final Dialog dialog = LoadingDialog.createThreeButtonDialog(mainActivity, R.layout.normal_dialog, "开启定位服务可在下次打开应用时自动定位示例商店，更方便您的使用", "去开启", "忽略");
        TextView posButton = (TextView) dialog.findViewById(R.id.tv_pos);
        TextView navButton = (TextView) dialog.findViewById(R.id.tv_nav);

        posButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dialog.cancel();
                /**
                 * 跳转至系统设置的定位服务界面,并可返回响应的返回值,返回值为0
                 */
                Intent locationServiceActivity = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(locationServiceActivity, 0);

            }
        });
        navButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Loads content directly with the new shop's code, skipping the token refresh that
     * loadHomeData would do.
     */
    private void applyShop(Shop shop) {
        mainActivity.updateShop(selectedShop);
        currentShop = shop;
        loadContent(shop.getShopCode());
    }


    /**
     * Every successful reply hides the progress view first, whatever its type, then is dispatched
     * on its request type.
     */
    @Override
    public void handleSuccess(ApiResponse response) {
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);
        switch (response.getType()) {
            case ApiClient.TAG_GET_BANNERS:
                // Ends a pull-down that loadContent started; only the banner reply does this on
                // success.
                refreshLayout.onRefreshComplete();
                LogUtil.log(response.getResponseBody());
                JSONArray jsonArray = response.getDataArray();
                if (jsonArray != null) {
                    ArrayList<Banner> result= GsonUtil.fromJsonList(jsonArray.toString(), Banner.class);
                    homeAdapter.setBanners(result);
                } else {
                    banners.clear();
                    homeAdapter.setBanners(banners);
                }
                break;
            case ApiClient.TAG_GET_HOME_ACTIVITIES:
                jsonArray = response.getDataArray();
                // Unlike banners, a reply with no array leaves the activities already shown in
                // place.
                if (jsonArray != null) {
                    ArrayList<RecommendActivity> result = GsonUtil.fromJsonList(jsonArray.toString(), RecommendActivity.class);
                    homeAdapter.updateActivities(result);
                }
                break;
            case ApiClient.TAG_GET_NO_READ_MESSAGES:
                String responseString=response.getResponseBody();
                int code=response.getCode();
                // Uses the response's HTTP status here, while the count itself is the "obj" field
                // of the body; a non-200 status shows the code in a toast.
                if(code== 200){
                    try {
                        JSONObject jsonObject=new JSONObject(responseString);
                        int noReadMessageNum=jsonObject.getInt("obj");
                        if(redPointView!=null){
                            // For example, obj 3 shows the dot with "3", and obj 0 hides it.
                            // redPointView exists only once onResume has run showMessageIcon.
                            redPointView.setVisibility(noReadMessageNum > 0 ? View.VISIBLE : View.GONE);
                            redPointView.setText(String.valueOf(noReadMessageNum));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    RepeatingToast.getInstance().show("请求失败"+code);
                }
                break;
            case ApiClient.TAG_REFRESH_TOKEN:
                handleLoginResult(response);
                break;
            case ApiClient.TAG_GET_USER_INFO:
                // Stores the fetched user and completes the activity request that
                // loadHomeActivities deferred, using the user's level.
                JSONObject jsonObject = response.getDataObject();
                if (jsonObject != null) {
                    User user = GsonUtil.fromJson2(User.class, jsonObject.toString());
                    AppApplication.getInstance().setUser(user);
                    if (currentShop != null) {
                        ApiClient.getHomeActivities(apiHandler, requestQueue, currentShop.getShopCode(), user.getLevel(), HOME_ACTIVITY_TYPE);
                    } else {
                        ApiClient.getHomeActivities(apiHandler, requestQueue, null, user.getLevel(), HOME_ACTIVITY_TYPE);
                    }
                }
                break;
            case ApiClient.TAG_CHECK_APP_VERSION:
                LogUtil.log(response.getResponseBody());
                showUpdateDialogIfNeeded(response);
                break;
            // Server reply to the coordinates sent from BaiduLocationListener. The located shop is
            // accepted only when its code equals the saved shop's code. Otherwise content loads
            // with no shop.
            case ApiClient.TAG_LOCATE:
                    LogUtil.log("" + response.getResponseBody());
                    jsonObject = response.getDataObject();
                    if (jsonObject != null) {
                        Gson gson = new Gson();
                        Shop shop = gson.fromJson(jsonObject.toString(), Shop.class);
                        Shop mainShop=AppApplication.getInstance().getShop();
                        if(shop!=null&&mainShop!=null) {
                            if (shop.getShopCode().equals(AppApplication.getInstance().getShop().getShopCode())) {
                                mainActivity.updateShop(shop);
                                selectedShop = shop;
                                loadHomeData(shop.getShopCode());
                            } else {
                                RepeatingToast.getInstance().showLong("请扫码定位门店");
                                mainActivity.updateShop(null);
                                loadHomeData(null);
                            }
                        }else{
                            RepeatingToast.getInstance().showLong("请扫码定位门店");
                            mainActivity.updateShop(null);
                            loadHomeData(null);
                        }
                    } else {
                        RepeatingToast.getInstance().showLong("请扫码定位门店");
                        mainActivity.shopNameView.setText("扫码定位门店");
                        AppApplication.getInstance().setShop(null);
                        loadHomeData(null);
                    }
                break;
            // Shows the unreceived-coupon dialog once and clears the application's new-coupon flag
            // so it is not requested again until the flag is set. The dialog is skipped if the
            // activity is finishing.
            case ApiClient.TAG_NO_RECEIVE_COUPON:
                jsonArray = response.getDataArray();
                if (jsonArray != null) {
                    ArrayList<CouPon> couPonList = GsonUtil.fromJsonList(jsonArray.toString(), CouPon.class);
                    if (!mainActivity.isFinishing()) {
                        AppApplication.getInstance().setShowNewCoupon(false);
                        LoadingUtil.showCouponDialog(mainActivity, couPonList, LoadingUtil.TYPE_NO_RECEIVE);
                    }
                }
                break;
            // Drives the activity's own coupon dot, separate from the message dot. A count of 0
            // hides it; for example, 2 shows "2".
            case ApiClient.TAG_GET_NO_RECEIVE_COUPON_NUM:
                 jsonObject = response.getDataObject();
                if (jsonObject != null) {
                    try {
                        int couponCount=jsonObject.getInt("couponCount");
                        if(mainActivity.redPointView!=null) {
                            mainActivity.redPointView.setVisibility(couponCount == 0 ? View.GONE : View.VISIBLE);
                            mainActivity.redPointView.setText(String.valueOf(couponCount));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Both "code" and "obj" are read before the code check, so a body lacking either throws and
     * neither branch runs.
     */
    private void handleLoginResult(ApiResponse response) {
        String responseString = response.getResponseBody();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.getInt("code");
            String token = jsonObject.getString("obj");
            if (code == 200) {
                PreferenceStore.putValue("token", token);
                // A null pending code means no shop was chosen, so the toolbar shows the scan
                // prompt and content loads without a shop.
                if(pendingShopCode!=null) {
                    loadContent(pendingShopCode);
                }else{
                    mainActivity.shopNameView.setText("扫码定位门店");
                    loadContent(null);
                }
              // Checks for unreceived coupons only while the new-coupon flag is still set; its
              // reply arrives as TAG_NO_RECEIVE_COUPON.
              if(AppApplication.getInstance().isLogIn()&&AppApplication.getInstance().isShowNewCoupon()) {
                  ApiClient.getNoReceiveCoupon(apiHandler,requestQueue,99);
              }
            } else {
                // A refused refresh stores an empty token and asks the user to log in again; no
                // content is loaded.
                PreferenceStore.putValue("token", "");
                RepeatingToast.getInstance().showLong("请重新登录");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onCouponsLoaded(List<CouPon> couPons) {
    }

    /**
     * Clears the new-coupon flag and shows the coupon dialog in its level-up mode.
     */
    private void showCoupons(List<CouPon> couPons) {
        AppApplication.getInstance().setShowNewCoupon(false);
        LoadingUtil.showCouponDialog(mainActivity, couPons, LoadingUtil.TYPE_LEVEL_UP);
    }

    /**
     * The first list entry is taken as the latest version. With current 10 and latest 12 optional,
     * a stored 12 means no dialog. If a later entry 11 is mandatory, the target resets to 10, so
     * 12 is shown as forced.
     */
    private void showUpdateDialogIfNeeded(ApiResponse response) {
        JSONArray jsonArray = response.getDataArray();
        if (jsonArray != null) {
            List<AppVersion> appVersionList = GsonUtil.fromJsonList(jsonArray.toString(), AppVersion.class);
            int currentVersionCode = FormatUtils.getVersionCode(mainActivity);
            boolean isForceUpdate=false;
            if (appVersionList.size() > 0) {
                AppVersion latestVersion = appVersionList.get(0);
                int isMust = latestVersion.getIsMust();
                int targetVersionCode = currentVersionCode;
                // For an optional latest version, the target starts at the last version already
                // offered, so the same optional update is not offered again.
                if (isMust != 1) {
                    int versionReleased = (Integer) PreferenceStore.getValue(VERSION_RELEASE_KEY, 0);
                    if (versionReleased > 0) {
                        targetVersionCode = versionReleased;
                    }else{
                        targetVersionCode=currentVersionCode;
                    }
                    // Any mandatory entry newer than the installed build forces the update and
                    // resets the target to the installed version, so the dialog shows even if this
                    // version was offered before.
                    for (int i = 1; i < appVersionList.size(); i++) {
                        AppVersion tempVersion = appVersionList.get(i);
                        int tempIsMust = tempVersion.getIsMust();
                        if (tempIsMust == 1) {
                            int tempVersionCode = tempVersion.getVersionCode();
                            if (tempVersionCode > currentVersionCode) {
                                isForceUpdate=true;
                                targetVersionCode=currentVersionCode;
                                break;
                            }
                        }
                    }
                }else{
                    isForceUpdate=true;
                }
                // The dialog appears only when the latest version is above the target; the forced
                // flag overrides the entry's own isMust.
                if (latestVersion.getVersionCode() > targetVersionCode) {
                    try {
                        if (!mainActivity.isFinishing()) {
                            showUpdateDialog(latestVersion, isForceUpdate ? 1 : isMust);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The dialog is built once and reused, so it keeps the cancelability from its first creation;
     * later calls update only the cancel button's visibility and the texts.
     */
    private void showUpdateDialog(final AppVersion version, int isForce) {
        boolean isCancelable = (isForce != 1);
        if (updateDialog == null) {
            updateDialog= LoadingDialog.createDialogCancelable(mainActivity, R.layout.dialog_update_version,isCancelable);
        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
            // Recording the shown version here is what showUpdateDialogIfNeeded reads back to
            // suppress a repeat of an optional update.
            PreferenceStore.putValue(VERSION_RELEASE_KEY, version.getVersionCode());
            TextView versionInfoText = (TextView) updateDialog.findViewById(R.id.tv_version_info);
            Button toUpdateButton = (Button) updateDialog.findViewById(R.id.tv_to_update);
            ImageView cancelButton = (ImageView) updateDialog.findViewById(R.id.ib_dialog_cancel);
            versionInfoText.setText(version.getUpdateContent());
            toUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A download starts only with a non-empty URL and no download in progress. The
                    // flag is cleared before starting, so repeated taps do not launch duplicate
                    // downloads.
                    if (!TextUtils.isEmpty(version.getUrl()) && AppApplication.getInstance().isApkDownloadClomplete()) {
                        AppApplication.getInstance().setApkDownloadClomplete(false);
                        DownLoadService.startDownload(getActivity(), version.getUrl(), version.getVersionName());
                        RepeatingToast.getInstance().showLong("正在下载...");
                    }
                }
            });
            cancelButton.setVisibility(isCancelable ? View.VISIBLE : View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDialog.cancel();
                }
            });
        }
    }


    /**
     * A failure ends the pull and hides progress but, unlike a timeout, does not show the
     * network-error view.
     */
    @Override
    public void handleFailure(ApiResponse response) {
        refreshLayout.onRefreshComplete();
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);
    }

    /**
     * Shows the network-error view whose refresh button runs relocate.
     */
    @Override
    public void handleTimeout(ApiResponse response) {
        refreshLayout.onRefreshComplete();
        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);
        LoadingUtil.setNetErrorVisible(netErrorLayout, refreshLayout, true);
    }

    /**
     * Runs every time the page returns. A non-empty memId triggers a reload with the application's
     * shop and is then cleared, so the reload happens once each time it is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_shouye");
        setTitleText("");
        mainActivity.setLocationVisible(true);
        mainActivity.setCouponVisible(true);
        homeAdapter.refreshBanner();
        showMessageIcon();
        if(!TextUtils.isEmpty(AppApplication.getInstance().getMemId())){
            mainActivity.updateShop(currentShop = AppApplication.getInstance().getShop());
            loadHomeData(currentShop == null ? null : currentShop.getShopCode());
            AppApplication.getInstance().setMemId("");
        }
    }

    /**
     * Inflates a new message icon on each resume and adds it to the activity toolbar; onPause
     * removes it, so the two must stay paired to avoid duplicate icons.
     */
    private void showMessageIcon() {
        messageLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.imageview_message, null);
        redPointView = (TextView)messageLayout.findViewById(R.id.tv_red_point);
        // Right-aligned inside the toolbar, with a 20 px right margin.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        lp.setMargins(0, 0, 20, 0);
        messageLayout.setLayoutParams(lp);
        mainActivity.toolbar.addView(messageLayout);
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppApplication.getInstance().isLogIn()) {
                    MessageCenterFragment.show(mainActivity);
                } else {
                    LoadingUtil.startLoginForResult(mainActivity, null, REQUEST_LOGIN);
                }
            }
        });
    }

    /**
     * Stops the banner timer and any running location client, and takes down the toolbar icon
     * added in onResume.
     */
    @Override
    public void onPause() {
        StatService.trackEndPage(getActivity(), "SMG_shouye");
        homeAdapter.cancelBannerTimer();
        if (toolbar != null) {
            mainActivity.setLocationVisible(false);
            toolbar.removeView(messageLayout);
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onPause();
    }

    /**
     * Dropping queued handler messages keeps replies from reaching this fragment after it is
     * destroyed; the timer is cancelled for the same reason.
     */
    @Override
    public void onDestroy() {
        if (apiHandler != null) {
            apiHandler.removeCallbacksAndMessages(null);
        }
        if (locateTimer != null) {
            locateTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the shop from the application, not the field. A logged-in user with a shop reloads
     * content without a token refresh; without a shop, or when logged out, the pull ends at once.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        Shop currentShop = AppApplication.getInstance().getShop();
        if (AppApplication.getInstance().isLogIn()) {
            if (currentShop != null) {
                loadContent(currentShop.getShopCode());
                refreshLayout.setRefreshing(true);
            } else {
                RepeatingToast.getInstance().showLong("请扫码定位门店");
                refreshLayout.onRefreshComplete();
            }
        } else {
            LoadingUtil.startLoginForResult(getActivity(), null, REQUEST_LOGIN);
            refreshLayout.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
    /**
     * Handles one fix per request: the client is stopped after every callback, whatever the
     * outcome.
     */
    public class BaiduLocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The SDK callback is moved onto the UI thread because the branches below touch views
            // and send requests through the handler.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double latitude = location.getLatitude();    //获取纬度信息
                    double longitude = location.getLongitude();    //获取经度信息
                    // Double.MIN_VALUE coordinates mean no position was obtained. That branch only
                    // toasts and hides progress, so the timer still runs and later falls back to
                    // no shop.
                    if(latitude!=Double.MIN_VALUE&&longitude!=Double.MIN_VALUE) {
                        // The first three branches only toast and leave the timer running, so its
                        // onFinish still clears the shop.
                        if (location.getLocType() == 63) {
                            RepeatingToast.getInstance().show("定位失败，请检查网络");
                        }else if(location.getLocType()==BDLocation.TypeCriteriaException){
                            RepeatingToast.getInstance().show("定位失败，请确保手机没有处于飞行模式");
                           }else if(location.getLocType()==BDLocation.TypeServerError){
                        RepeatingToast.getInstance().show("网络定位失败");
                        LogUtil.log("网络定位失败");
                    }else {
                            // A usable fix cancels the watchdog before the coordinates are sent,
                            // longitude first, to the server locate call.
                            locateTimer.cancel();
                            LogUtil.log("baidulocation-----" + "纬度：" + latitude + "经度：" + longitude);
                            ApiClient.locate(apiHandler, requestQueue, longitude, latitude);
                        }
                    }else{
                        RepeatingToast.getInstance().show("定位失败，请检查是否开启定位权限");
                        LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);
                    }
                    if (locationClient != null) {
                        locationClient.stop();
                    }
                }
            });
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            LogUtil.log("baidulocation  onConnectHotSpotMessage："+s);
        }
    }
    /**
     * Watchdog for a location request. onTick does nothing; only onFinish matters.
     */
    private class LocateTimer extends CountDownTimer{

        public LocateTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            locationClient.stop();
            RepeatingToast.getInstance().showLong("定位失败,请扫码定位门店");
            mainActivity.shopNameView.setText("扫码定位门店");
            currentShop=null;
            AppApplication.getInstance().setShop(currentShop);
            loadHomeData(null);
            LoadingUtil.setProgressVisible(progressLayout, refreshLayout, false);

        }
    }

}
