/*
 * Hosts the app's main screen. It has a toolbar with a shop-location label and a coupon button, a
 * bottom bar of four tabs plus a scan button, and one container that shows one fragment at a time.
 * onCreate sets up views, toolbar, listeners and fragments in that order, then opens the home tab.
 * Every tab change goes through switchTab, which updates the selected state of the bar's icons and
 * labels and replaces the container's fragment; tabs that need a signed-in user start login and
 * fall back to home instead. Login results come back in onActivityResult, which reloads home data
 * and may start location and coupon requests whose replies arrive in onSuccess; the current shop
 * lives in AppApplication.
 */
package com.zenbetec.maixiaopu.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.fragment.ReceiveCouponFragment;
import com.zenbetec.maixiaopu.fragment.CaptureFragment;
import com.zenbetec.maixiaopu.fragment.HomeFragment;
import com.zenbetec.maixiaopu.fragment.MemberFragment;
import com.zenbetec.maixiaopu.fragment.ReceiveCouponFragment2;
import com.zenbetec.maixiaopu.fragment.OpenDoorFragment;
import com.zenbetec.maixiaopu.fragment.OrderManagerFragment;
import com.zenbetec.maixiaopu.fragment.PersonFragment;
import com.zenbetec.maixiaopu.fragment.SettingFragment;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.CouPon;
import com.zenbetec.maixiaopu.model.bean.Shop;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick dispatches the scan button and all four
 * tabs by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for login started from the coupon button and from a protected tab. Either of
     * them, or SettingFragment.REQUEST_CODE_LOGIN, makes onActivityResult refresh the home content.
     */
    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_LOGIN_TAB = 10002;

    /**
     * 退出时间
     */
    private long lastBackPressTime = 0;
    /**
     * 退出间隔时间
     */
    private static final int EXIT_INTERVAL = 2000;

    /**
     * 空闲超时
     */
    private static final long IDLE_TIMEOUT = 30 * 60 * 1000; //30分钟

    /**
     * The Toolbar.
     */
    public Toolbar toolbar;

    /**
     * Thin divider under the toolbar; setToolbarVisible always shows and hides it together with
     * the toolbar.
     */
    public TextView line;

    /**
     * Each tab is a container plus an icon and a label. switchTab sets the selected state of all
     * eight icon and label views on every switch, so their drawables reflect the current tab.
     */
    private LinearLayout homeTab;
    private LinearLayout memberTab;
    private LinearLayout orderTab;
    private LinearLayout personTab;
    private ImageView homeIcon;
    private TextView homeText;
    private ImageView memberIcon;
    private TextView memberText;
    private ImageView orderIcon;
    private TextView orderText;
    private ImageView personIcon;
    private TextView personText;

    /**
     * Views set up in initViews and initToolbar and left public, so code outside the activity can
     * reach the container, coupon button, red dot, bottom bar and title.
     */
    public FrameLayout container;
    public RelativeLayout couponView;
    public TextView redPointView;
    public LinearLayout bottomNav;
    public RelativeLayout bottomNavLayout;
    public TextView titleView;
    public LinearLayout locationView;
    public TextView shopNameView;
    public RelativeLayout rootLayout;
    /**
     * Each fragment is created once in initFragments and reused. Every replace re-attaches the
     * same instance under a fixed tag, and onBackPressed and the coupon button look fragments up
     * by those tags.
     */
    private HomeFragment homeFragment;
    private MemberFragment memberFragment;
    private CaptureFragment captureFragment;
    private OrderManagerFragment orderFragment;
    private PersonFragment personFragment;

    private FragmentManager fragmentManager;


    /**
     * 扫一扫按钮
     */
    private ImageButton scanButton;

    /**
     * Starts at construction time, so the first onResume sees almost no elapsed time and a fresh
     * launch is not treated as idle; onStop overwrites it later.
     */
    private long lastStopTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stores this activity in mainActivity, which the coupon click handler later passes to
        // MobclickAgent.onEvent.
        mainActivity = this;

        // The order matters: views must exist before the toolbar and listeners use them, and
        // initFragments runs last because its switchTab touches every tab view and the fragment
        // manager.
        initViews();
        initToolbar();
        initListeners();
        initFragments();
    }

    /**
     * Looks up every view the activity keeps. The title is searched for inside the toolbar rather
     * than in the whole window.
     */
    private void initViews(){
        toolbar  = (Toolbar)findViewById(R.id.tl_app_bar);
        bottomNav = (LinearLayout)findViewById(R.id.rg_navi_bottom);
        bottomNavLayout = (RelativeLayout)findViewById(R.id.rl_bottom_navi);
        container = (FrameLayout)findViewById(R.id.fl_container);
        rootLayout = (RelativeLayout) container.getParent();
        scanButton = (ImageButton) findViewById(R.id.iv_scan);
        titleView = (TextView) toolbar.findViewById(R.id.tv_navi_title);
        line = (TextView) findViewById(R.id.tv_line);

        homeTab = (LinearLayout) findViewById(R.id.ll_home);
        homeIcon = (ImageView) findViewById(R.id.iv_home);
        homeText = (TextView) findViewById(R.id.tv_home);
        memberTab = (LinearLayout) findViewById(R.id.ll_member);
        memberIcon = (ImageView) findViewById(R.id.iv_member);
        memberText = (TextView) findViewById(R.id.tv_member);
        orderTab = (LinearLayout) findViewById(R.id.ll_order);
        orderIcon = (ImageView) findViewById(R.id.iv_order);
        orderText = (TextView) findViewById(R.id.tv_order);
        personTab = (LinearLayout) findViewById(R.id.ll_person);
        personIcon = (ImageView) findViewById(R.id.iv_person);
        personText = (TextView) findViewById(R.id.tv_person);
    }

    private void initListeners() {
        // All five buttons share this activity as their listener, so onClick must handle each of
        // these ids.
        scanButton.setOnClickListener(this);

        homeTab.setOnClickListener(this);
        memberTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        personTab.setOnClickListener(this);
    }

    private void initFragments() {
        homeFragment = new HomeFragment();
        memberFragment = new MemberFragment();
        captureFragment = new CaptureFragment();
        personFragment = new PersonFragment();
        orderFragment = new OrderManagerFragment();

        // fragmentManager must be set before switchTab runs, because every branch of switchTab
        // begins a transaction on it.
        fragmentManager = getSupportFragmentManager();
        switchTab(R.id.ll_home);
    }

    private void initToolbar() {
        // The location label and coupon button are added to the toolbar as child views. The title
        // is then cleared so only those custom views show.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.tv_person_gray3));
        initLocationView();
        initCouponView();
        setTitle("");
    }

    private void initCouponView() {
        // Inflated without a parent, so the layout params are built by hand as toolbar params:
        // left gravity, wrap content and a 20-pixel right margin.
        couponView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_coupon, null);
        redPointView = (TextView) couponView.findViewById(R.id.tv_red_point);
        Toolbar.LayoutParams param_navi = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        param_navi.setMargins(0, 0, 20, 0);
        couponView.setLayoutParams(param_navi);
        toolbar.addView(couponView);
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What a click does depends on which tagged fragment is visible. From the home
                // fragment it opens the receive-coupon screen; from that screen it opens the
                // user's own coupons; on any other screen it does nothing. A logged-out user is
                // sent to login with REQUEST_LOGIN, and that result refreshes home.
                if (AppApplication.getInstance().isLogIn()) {
                    Fragment currentHome = getSupportFragmentManager().findFragmentByTag("HomeFragment");
                    Fragment currentCoupon = getSupportFragmentManager().findFragmentByTag("ReceiveCouponFragment");
                    if (currentHome != null && currentHome.isVisible()) {
                        MobclickAgent.onEvent(mainActivity, "SMG_lingquanzhongxin");
                        ReceiveCouponFragment.show(MainActivity.this);
                    } else if (currentCoupon != null && currentCoupon.isVisible()) {
                        MobclickAgent.onEvent(mainActivity, "SMG_wodeyouhuiquan");
                        ReceiveCouponFragment2.show(MainActivity.this);
                    }
                } else {
                    LoadingUtil.startLoginForResult(MainActivity.this, null, REQUEST_LOGIN);
                }
            }
        });
    }

    private void initLocationView() {
        // Built the same way as the coupon button but centred horizontally. shopNameView inside it
        // is the label that updateShop writes to.
        locationView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_location, null);
        shopNameView = (TextView) locationView.findViewById(R.id.tv_shop_name);
        Toolbar.LayoutParams param_navi = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL);
        locationView.setLayoutParams(param_navi);
        toolbar.addView(locationView);
    }

    /**
     * Stores the shop in AppApplication even when it is null, then sets the label. A shop whose
     * getShopName() is empty shows the fixed fallback name; a null shop shows the prompt to scan
     * and locate a store.
     */
    public void updateShop(Shop shop) {
        AppApplication.getInstance().setShop(shop);
        if (shop != null) {
            String shopName = TextUtils.isEmpty(shop.getShopName()) ? "示例便利店" : shop.getShopName();
            shopNameView.setText(shopName);
        } else {
            shopNameView.setText("扫码定位门店");
        }
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    public void setLocationVisible(boolean show) {
        // Any exception is only printed, so a call made before initToolbar has created
        // locationView does not crash.
        try {
            locationView.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setToolbarVisible(boolean show) {
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        line.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCouponVisible(boolean show) {
        couponView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards every result to UMShareAPI. It also refreshes home for the three login-related
     * codes, but only once homeFragment exists, that is after onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a login that returns without signing in still triggers the
        // reload below.
        if ((requestCode == REQUEST_LOGIN_TAB || requestCode == REQUEST_LOGIN || requestCode == SettingFragment.REQUEST_CODE_LOGIN)
                && (homeFragment != null)) {
            // With no shop set, it asks the server to locate one; the reply arrives as event type
            // 147 in onSuccess.
            if (AppApplication.getInstance().getShop() == null) {
                ApiClient.getFaceLocation(handler, requestQueue);
            }
            // Runs straight away, without waiting for the location reply, so it loads with
            // whatever shop code exists now, or null.
            refreshHomeFragment();

            //登录后，加载新人代金券
            if (AppApplication.getInstance().isNewUser()) {
                // The coupon reply arrives as event type 159 in onSuccess.
                ApiClient.getNewMemCoupons(handler, requestQueue);
            }
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the current shop's code, or null when no shop is set; homeFragment must already
     * exist.
     */
    public void refreshHomeFragment() {
        Shop shop = AppApplication.getInstance().getShop();
        homeFragment.loadHomeData(shop == null ? null : shop.getShopCode());
    }

    /**
     * Public entry to switchTab for callers outside the activity.
     */
    public void selectTab(int tabId) {
        switchTab(tabId);
    }

    public void selectScanTab() {
        switchTab(R.id.iv_scan);
    }

    /**
     * Uses performClick, so the call takes the same onClick path as a real tap.
     */
    public void clickScanButton() {
        scanButton.performClick();
    }

    @Override
    public void onClick(View v) {
        // Each clicked id selects the tab with the same id; unknown ids are ignored.
        switch (v.getId()) {
            case R.id.ll_order:
                selectTab(R.id.ll_order);
                break;
            case R.id.ll_home:
                selectTab(R.id.ll_home);
                break;
            case R.id.iv_scan:
                //点击按钮，跳转到扫码界面
                selectTab(R.id.iv_scan);
                break;
            case R.id.ll_member:
                selectTab(R.id.ll_member);
                break;
            case R.id.ll_person:
                selectTab(R.id.ll_person);
                break;
            default:
                break;
        }
    }

    /**
     * Each branch resets the selected state of all icons and labels, calls MobclickAgent.onEvent with a
     * tab-specific string, then replaces the container's fragment under a fixed tag. replace
     * removes whatever the container held before, so only one tab fragment is attached at a time.
     */
    private void switchTab(int tabId) {
        switch (tabId) {
            case R.id.ll_home:
                homeIcon.setSelected(true);
                memberIcon.setSelected(false);
                orderIcon.setSelected(false);
                personIcon.setSelected(false);
                homeText.setSelected(true);
                memberText.setSelected(false);
                orderText.setSelected(false);
                personText.setSelected(false);
                animateIcon(homeIcon);
                MobclickAgent.onEvent(this, "SMG_shouye");
                // commitAllowingStateLoss lets the switch run even after the activity's state has
                // been saved, for example from onActivityResult. The cost is that the change can
                // be lost if the activity is recreated.
                fragmentManager.beginTransaction().replace(R.id.fl_container, homeFragment, "HomeFragment").commitAllowingStateLoss();
                break;
            case R.id.ll_member:
                memberIcon.setSelected(true);
                homeIcon.setSelected(false);
                orderIcon.setSelected(false);
                personIcon.setSelected(false);
                homeText.setSelected(false);
                memberText.setSelected(true);
                orderText.setSelected(false);
                personText.setSelected(false);
                animateIcon(memberIcon);
                MobclickAgent.onEvent(this, "SMG_tequan");
                // This tab needs login. A logged-out user gets the login screen with
                // REQUEST_LOGIN_TAB, and the recursive switch to home overwrites the selection set
                // just above.
                if (AppApplication.getInstance().isLogIn()) {
                    fragmentManager.beginTransaction().replace(R.id.fl_container, memberFragment, "MemberFragment").commitAllowingStateLoss();
                } else {
                    LoadingUtil.startLoginForResult(this, null, REQUEST_LOGIN_TAB);
                    switchTab(R.id.ll_home);
                }
                break;
            case R.id.iv_scan:
                homeIcon.setSelected(false);
                memberIcon.setSelected(false);
                orderIcon.setSelected(false);
                personIcon.setSelected(false);
                homeText.setSelected(false);
                memberText.setSelected(false);
                orderText.setSelected(false);
                personText.setSelected(false);
                MobclickAgent.onEvent(this, "SMG_saomagou");
                // No icon is animated in this branch.
                Shop currentShop = AppApplication.getInstance().getShop();
                if (AppApplication.getInstance().isLogIn()) {
                    if (currentShop == null) {
                        //未定位门店时，跳转到开门页面
                        Fragment openDoorFragment = OpenDoorFragment.newInstance(1);
                        // homeFragment becomes the target with REQUEST_SELECT_SHOP. The back stack
                        // entry means Back pops back to the previous screen, because onBackPressed
                        // does not treat OpenDoorFragment as top-level.
                        openDoorFragment.setTargetFragment(homeFragment, HomeFragment.REQUEST_SELECT_SHOP);
                        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.fl_container,
                                openDoorFragment, "OpenDoorFragment").commitAllowingStateLoss();
                    } else {
                        // The scanner is not put on the back stack, so Back from it goes through
                        // exitApp.
                        fragmentManager.beginTransaction().replace(R.id.fl_container, captureFragment,
                                "CaptureFragment").commitAllowingStateLoss();
                    }
                } else {
                    LoadingUtil.startLoginForResult(this, null, REQUEST_LOGIN_TAB);
                    // Same effect as switchTab(R.id.ll_home) in the other branches.
                    selectTab(R.id.ll_home);
                }

                break;
            case R.id.ll_person:
                personIcon.setSelected(true);
                homeIcon.setSelected(false);
                memberIcon.setSelected(false);
                orderIcon.setSelected(false);
                homeText.setSelected(false);
                memberText.setSelected(false);
                orderText.setSelected(false);
                personText.setSelected(true);
                animateIcon(personIcon);
                MobclickAgent.onEvent(this, "SMG_gerenzhongxin");
                if (AppApplication.getInstance().isLogIn()) {
                    fragmentManager.beginTransaction().replace(R.id.fl_container, personFragment,
                            "PersonFragment").commitAllowingStateLoss();
                } else {
                    LoadingUtil.startLoginForResult(this, null, REQUEST_LOGIN_TAB);
                    switchTab(R.id.ll_home);
                }
                break;
            case R.id.ll_order:
                orderIcon.setSelected(true);
                homeIcon.setSelected(false);
                memberIcon.setSelected(false);
                personIcon.setSelected(false);
                homeText.setSelected(false);
                memberText.setSelected(false);
                orderText.setSelected(true);
                personText.setSelected(false);
                animateIcon(orderIcon);
                MobclickAgent.onEvent(this, "SMG_zaocan");
                if (AppApplication.getInstance().isLogIn()) {
                    fragmentManager.beginTransaction().replace(R.id.fl_container, orderFragment, "OrderManagerFragment").commitAllowingStateLoss();
                } else {
                    LoadingUtil.startLoginForResult(this, null, REQUEST_LOGIN_TAB);
                    switchTab(R.id.ll_home);
                }
                break;
        }
    }

    /**
     * Scales the icon up to 1.2 and back on both axes at once over 500 ms, around the view's
     * default pivot at its centre.
     */
    private void animateIcon(ImageView icon) {
        //修改特定属性的属性值
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(icon, "scaleY", 1f, 1.2f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(icon, "scaleX", 1f, 1.2f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        //设置两个动画同时进行
        animSet.play(animator1).with(animator2);
        animSet.setDuration(500);
        animSet.start();//开始启动动画
    }

    @Override
    public void onBackPressed() {
        // Fragments are looked up by tag instead of through the fields, so only what is really
        // attached counts.
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("HomeFragment");
        Fragment memberFragment = getSupportFragmentManager().findFragmentByTag("MemberFragment");
        Fragment captureFragment = getSupportFragmentManager().findFragmentByTag("CaptureFragment");
        Fragment goodsFragment = getSupportFragmentManager().findFragmentByTag("OrderManagerFragment");
        Fragment personFragment = getSupportFragmentManager().findFragmentByTag("PersonFragment");

        // Any visible top-level fragment routes Back to exitApp. Everything else, including
        // OpenDoorFragment, uses the default Back handling.
        if (homeFragment != null && homeFragment.isVisible()) {
            exitApp();
        } else if (memberFragment != null && memberFragment.isVisible()) {
            exitApp();
        } else if (captureFragment != null && captureFragment.isVisible()) {
            exitApp();
        } else if (goodsFragment != null && goodsFragment.isVisible()) {
            exitApp();
        } else if (personFragment != null && personFragment.isVisible()) {
            exitApp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Press Back twice to exit. A press more than EXIT_INTERVAL after the last one records the
     * time and shows a toast; a press within it ends the process. For example, presses at t=0 and
     * t=1500 ms exit, while presses at t=0 and t=2500 ms only show the toast again.
     */
    private void exitApp() {
        if (System.currentTimeMillis() - lastBackPressTime > EXIT_INTERVAL) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.text_exit_app), Toast.LENGTH_SHORT).show();
        } else {
            System.exit(0); // App exit
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPageEnd in onPause, using the same name string.
        MobclickAgent.onPageStart("MainActivity");
        // Runs on every resume, including the first, when lastStopTime still holds the
        // construction time.
        checkIdleTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records when the activity left the screen; checkIdleTimeout measures from this time.
        lastStopTime = System.currentTimeMillis();
    }

    /**
     * After IDLE_TIMEOUT or more in the background, it forces the home tab and tells homeFragment
     * to locate the shop again. The test is >=, so stopping at t=0 and resuming at t=1,800,000 ms
     * resets the screen, while resuming at 1,799,999 ms does not.
     */
    private void checkIdleTimeout () {
        if (System.currentTimeMillis() - lastStopTime >= IDLE_TIMEOUT) {
            selectTab(R.id.ll_home);
            homeFragment.locateShopAgain();
        }
    }

    @Override
    public void onSuccess(ApiResponse event) {
        switch (event.getType()) {
            // 人脸定位门店
            case ApiClient.TAG_GET_FACE_LOCATION:
                // Only response code 200 with a data object counts as a located shop. It is stored
                // in AppApplication, and home content is reloaded with its code through
                // loadContent rather than refreshHomeFragment.
                if (event.getResponseCode() == 200) {
                    JSONObject result = event.getDataObject();
                    if (result != null) {
                        Shop shop = GsonUtil.fromJson2(Shop.class, result.toString());
                        AppApplication.getInstance().setShop(shop);
                        if (homeFragment != null) {
                            homeFragment.loadContent(shop.getShopCode());
                        }
                    }
                } else {
                    LogUtil.log("人脸定位失败" + event.getResponseCode());
                }
                break;
            // 新人优惠券
            case ApiClient.TAG_GET_NEW_MEMBER_COUPON:
                // A null array shows nothing. Otherwise the list is parsed into CouPon objects and
                // handed to LoadingUtil.showCoupons along with TYPE_NEW_MEMBER, unchanged.
                JSONArray couponList = event.getDataArray();
                if (couponList != null) {
                    LoadingUtil.showCoupons(this, GsonUtil.fromJsonList(couponList.toString(), CouPon.class), LoadingUtil.TYPE_NEW_MEMBER);
                }
                break;
        }
    }

    /**
     * Failures and errors are ignored, so a failed location or coupon request leaves the screen as
     * it was.
     */
    @Override
    public void onFailure(ApiResponse event) {

    }

    @Override
    public void onError(ApiResponse event) {

    }
}
