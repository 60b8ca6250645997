/*
 * Runs the scan-to-buy screen: the camera decodes product or payment codes, and each result
 * becomes either a cart change request or a direct-payment flow. All requests go out through
 * ApiClient with the shared apiHandler, and their replies come back into handleSuccess,
 * handleFailure or handleTimeout, keyed by request tag. updateSettlement replaces the shared
 * settlement and redraws the price bar, the item badge and the bottom-sheet cart list from it.
 * Flags such as fromScan, isRefresh, isRemove and pendingPayCode are set just before a request is
 * sent, and they are read when its reply arrives. Scanning is paused while a payment dialog is
 * open and resumed when the dialog closes or the request fails.
 */
package com.zenbetec.maixiaopu.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.CartAdapter;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Settlement;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.DensityUtil;
import com.zenbetec.maixiaopu.util.FlyAnimHelper;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.RepeatingToast;
import com.zenbetec.maixiaopu.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描购物
 */
public class CaptureFragment extends  MemberCardFragment implements QRCodeView.Delegate {

    /**
     * Tag given to the fragment when show() puts it into the container, so the fragment manager
     * can find it later.
     */
    public static final String FRAGMENT_TAG = "CaptureFragment";

    private QRCodeView scanView;
    private RelativeLayout loadingForm;

    private FrameLayout settlementFrame;
    private TextView settlementButton;
    private TextView discountPriceText;
    private TextView originalPriceText;
    private TextView cantSettlementText;
    private LinearLayout inputLayout;
    private EditText inputCodeEdit;
    private RelativeLayout inputCodeLayout;
    private TextView inputCommitText;
    private FrameLayout inputFrame;
    private CheckBox lightCheckBox;

    private ImageView cartIcon;
    private TextView cartGoodsNumText;

    /*---购物车相关---*/
    private BottomSheetLayout bottomSheet;
    private RecyclerView cartRecyclerView;
    private CartAdapter cartAdapter;
    private PopupWindow popupWindow;
    private Settlement settlement;

    /**
     * The pay code from the last scanned payment code. The amount reply is matched back to it
     * here, because handleSuccess passes this field to the confirm dialog. A second payment scan
     * before the reply overwrites it.
     */
    private String pendingPayCode;
    /**
     * Chooses where the add-to-cart animation starts in playFlyAnimation. True starts it at the
     * scan box centre, false at the manual commit button. It is set true for scanned codes and
     * false for manual entry and for quantity changes.
     */
    private boolean fromScan = false;

    /**
     * Kept across onCreateView calls so the layout is inflated only once. bindViews, loadCart and
     * bindListeners still run on every call.
     */
    View rootView;
    /**
     * Cart sheet content, inflated the first time the sheet opens and reused on every later
     * opening.
     */
    View cartView;
    private View sheetView;

    /**
     * True when the last updateCartItem came from a quantity change. updateSettlement then only
     * refreshes the open sheet, with no animation and no auto-open.
     */
    private boolean isRefresh = false;
    /**
     * True when the last requested quantity was negative. This suppresses the "product not found"
     * toast when an item runs out.
     */
    private boolean isRemove = false;


    public static CaptureFragment newInstance() {
        return new CaptureFragment();
    }

    /**
     * Replaces the container's content with a fresh instance. commitAllowingStateLoss lets this
     * run even after the activity has saved its state.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CaptureFragment fragment = newInstance();
        fm.beginTransaction().replace(R.id.fl_container, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(), "SMG_saomagou", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_capture, null);
        bindViews(rootView);
        // The cart request is asynchronous, so the price bar and badge fill in later, when
        // TAG_GET_SHOPPINGCART returns.
        loadCart();
        bindListeners();

        return rootView;
    }

    private void bindViews(View view) {
        scanView = (ZXingView) view.findViewById(R.id.zxingview);
        scanView.setDelegate(this);
        settlementButton = (TextView) view.findViewById(R.id.tv_settlement);
        discountPriceText = (TextView) view.findViewById(R.id.tv_tootle_discount_price);
        originalPriceText = (TextView) view.findViewById(R.id.tv_tootle_price);
        inputCommitText = (TextView) view.findViewById(R.id.tv_input_commit);
        cantSettlementText = (TextView) view.findViewById(R.id.tv_cant_settlement);
        cartGoodsNumText = (TextView) view.findViewById(R.id.tv_cart_goods_num);
        inputLayout = (LinearLayout) view.findViewById(R.id.ll_input);
        inputCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_input_code);
        inputCodeEdit = (EditText) view.findViewById(R.id.et_input_code);
        settlementFrame = (FrameLayout) view.findViewById(R.id.fl_settlement);
        loadingForm = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
        inputFrame = (FrameLayout) view.findViewById(R.id.fl_input);
        cartIcon = (ImageView) view.findViewById(R.id.iv_shoppingcart);
        bottomSheet = (BottomSheetLayout) view.findViewById(R.id.bottom_sheet_layout);
        lightCheckBox = (CheckBox) view.findViewById(R.id.cb_open_light);
        setupScanBox();
    }

    /**
     * Sizes the scan box from the screen width. On a 1080 px wide screen at density 3: width =
     * 896, height = 582, top margin = 135 + 256 = 391, top offset = 431. The 256, 40 and 246 are
     * raw pixels, not dp. flyToCartIcon repeats this geometry to find the box centre, so the two
     * must change together.
     */
    private void setupScanBox() {
        ScanBoxView scanBoxView = scanView.getScanBoxView();
        int mScreenWidth = ScreenUtil.getScreenWidth(getActivity());
        int width  = (int) (mScreenWidth * 0.83);
        int height = (int) (width * 0.65);
        int topMargin = DensityUtil.dp2px(getActivity(), 45f) + 256;
        scanBoxView.setRectWidth(width);
        scanBoxView.setRectHeight(height);
        scanBoxView.setTopOffset(topMargin + 40);//扫描区域微调

        /*-- 设置手动输入框位置 --*/
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputFrame.getLayoutParams();
        // Places the manual input frame 246 px from the top of its RelativeLayout parent; the cast
        // requires that parent type.
        params.setMargins(0, 246, 0, 0);
        inputFrame.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera is opened here and released in onStop. startSpot begins decoding, and results
        // arrive in onScanQRCodeSuccess.
        scanView.startCamera();
        scanView.showScanRect();
        scanView.startSpot();
        LogUtil.i("onStart()");
    }

    @Override
    public void onStop() {
        scanView.stopCamera();
        LogUtil.i("onStop()");
        super.onStop();
    }

    /**
     * Without a selected shop no request is sent, and the cart stays unloaded.
     */
    private void loadCart() {
        Shop shop = AppApplication.getInstance().getShop();
        if (shop != null) {
            requestCart(shop.getShopCode());
        }
    }

    private void requestCart(String shopCode) {
        ApiClient.getShoppingCart(apiHandler, requestQueue, shopCode);
    }

    /**
     *  更新购物车商品的选中状态
     */
    public void updateCartSelect(String goodsCode, String selectOrNot) {
        // The reply comes back as TAG_UPDATE_SHOPPINGCART_SELECT and replaces the settlement
        // without animation. Nothing is sent when no shop is set.
        Shop shop = AppApplication.getInstance().getShop();
        if (shop != null) {
            ApiClient.getUpdateShoppingCartSelect(apiHandler, requestQueue, shop.getShopCode(), goodsCode, selectOrNot);
        }
    }

    public void setLoading(boolean isLoading) {
        // Shows or hides the loading overlay together with the scan view, through LoadingUtil.
        LoadingUtil.toggleLoading(loadingForm, scanView, isLoading);
    }

    private void bindListeners() {

        /*---结算---*/
        settlementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(getActivity(), "SMG_btsaomayejiesuan", null);
                // Checkout only opens once a settlement has loaded and its item count is positive;
                // otherwise the user is asked to add goods.
                if (settlement != null && settlement.getNum() > 0) {
                    SettlementFragment.show(mainActivity, 1, null);
                }else{
                    RepeatingToast.getInstance().show("请添加商品");
                }
            }
        });

        inputCommitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing. In both cases the field is cleared and the keyboard
                // hidden, and a non-empty code adds quantity 1, exactly like a scan.
                if (!TextUtils.isEmpty(inputCodeEdit.getText().toString())) {
                    updateCartItem(inputCodeEdit.getText().toString(), 1, false);
                }
                // Makes the add animation start from the commit button instead of the scan box.
                fromScan = false;
                inputCodeEdit.setText("");
                FormatUtils.hideKeyboard(getActivity());
            }
        });

        /*---手动输入----*/
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCodeLayout.setVisibility(View.VISIBLE);
                inputCodeEdit.requestFocus();
                FormatUtils.showKeyboard(getActivity());
                StatService.trackCustomKVEvent(getActivity(), "SMG_btshoudongshuru", null);
            }
        });

        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormatUtils.hideKeyboard(getActivity());
            }
        });


        inputCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Swaps the commit button background between the enabled and disabled shapes as text
            // appears or disappears. View.setBackground needs API 16, which the annotation marks.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    inputCommitText.setBackground(getResources().getDrawable(R.drawable.shape_capture_input_commit));
                }else{
                    inputCommitText.setBackground(getResources().getDrawable(R.drawable.shape_input_cant_commit));
                }
            }
        });

        /*---pop购物车---*/
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCart(true);
                StatService.trackCustomKVEvent(getActivity(), "SMG_btgouwuche", null);
            }
        });

        // The flashlight follows the checkbox state on each tap. onPause resets the box with
        // setChecked, which does not fire this click listener.
        lightCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lightCheckBox.isChecked()) {
                    scanView.openFlashlight();
                }else{
                    scanView.closeFlashlight();
                }
            }
        });
    }

    /**
     * With forceOpen (cart icon tap): an open sheet is closed, otherwise it is opened when there
     * are items. Without forceOpen (after an add): an open sheet is refreshed, and a closed sheet
     * opens only when the cart now holds exactly one item, i.e. after the first product. An empty
     * or missing cart shows a toast in both cases.
     */
    private void toggleCart(boolean forceOpen) {
        if (bottomSheet.isSheetShowing()) {
            if (forceOpen) {//当打开购物车时
                bottomSheet.dismissSheet();
            }else{
                refreshCartSheet();
            }
        }else{//当购物车没有打开时
            if (settlement == null || settlement.getCartItems() == null || settlement.getCartItems().size() <= 0) {
                RepeatingToast.getInstance().show("请添加商品");
                return;
            }
            if (!forceOpen) {
                if (settlement.getCartItems().size() == 1) {
                    sheetView = createCartView();
                    setupCartList();
                    bottomSheet.showWithSheetView(sheetView);
                }
            }else{
                sheetView = createCartView();
                setupCartList();
                bottomSheet.showWithSheetView(sheetView);
            }
        }
    }

    /**
     * Requires a non-null settlement. cartAdapter is null until the sheet has been opened once, so
     * before then only the empty-cart dismiss check runs.
     */
    private void refreshCartSheet() {
        if (cartAdapter != null) {
            cartAdapter.updateCarts(settlement.getCartItems());
            adjustCartListHeight();
            adjustSheetHeight();
        }
        if (settlement.getCartItems().size() < 1 && bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        }
    }

    private View createCartView() {
        if (cartView == null) {
            // The decor view is passed only to resolve layout params; with attachToRoot false the
            // view is not attached and is later handed to the bottom sheet.
            cartView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pop_shoppingcart, (ViewGroup) getActivity().getWindow().getDecorView(), false);
        }
        cartRecyclerView = (RecyclerView) cartView.findViewById(R.id.rv_shoppingcart);
        adjustCartListHeight();
        adjustSheetHeight();
        TextView clearBtn = (TextView) cartView.findViewById(R.id.tv_clear);
        // The clear listener is set again on each opening. The reply, TAG_CLEAR_CART, empties the
        // settlement and closes the sheet.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shop shop = AppApplication.getInstance().getShop();
                ApiClient.clearCart(apiHandler, requestQueue, shop.getShopCode());
                StatService.trackCustomKVEvent(getActivity(), "SMG_btgouwucheqingkong", null);
            }
        });
        return cartView;
    }

    /**
     * Builds a new adapter over the current items on each opening. It is given this fragment, and
     * the fragment's public methods can update the cart.
     */
    private void setupCartList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cartRecyclerView.setLayoutManager(layoutManager);
        cartAdapter = new CartAdapter(this, settlement.getCartItems());
        cartRecyclerView.setAdapter(cartAdapter);
    }

    /**
     * Sheet height is 75 dp per item, capped at three items, plus a 40 dp header. At density 3,
     * one item gives 225 + 120 = 345 px, and five items give 675 + 120 = 795 px. The cast needs
     * the sheet to sit in a RelativeLayout.
     */
    private void adjustSheetHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomSheet.getLayoutParams();
        int itemHeight = DensityUtil.dp2px(getActivity(), 75f);
        int headerPaddingHeight = DensityUtil.dp2px(getActivity(), 40f);
        if (settlement.getCartItems().size() >= 3) {
            params.height = itemHeight * 3 + headerPaddingHeight;
        }else{
            params.height = itemHeight * settlement.getCartItems().size() + headerPaddingHeight;
        }
        bottomSheet.setLayoutParams(params);
    }

    /**
     * The list gets the same 75 dp per item and the same three-item cap without the header, so
     * carts larger than three scroll inside the list.
     */
    private void adjustCartListHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cartRecyclerView.getLayoutParams();
        int itemHeight = DensityUtil.dp2px(getActivity(), 75f);
        if (settlement.getCartItems().size() >= 3) {
            params.height = itemHeight * 3;
        }else{
            params.height = itemHeight * settlement.getCartItems().size();
        }
        cartRecyclerView.setLayoutParams(params);
    }

    /**
     * @param num 数量 可以为负数
     */
    public void updateCartItem(String goodsCode, int num, boolean isNumChange) {
        isRemove = num < 0 ? true : false;
        isRefresh = isNumChange;
        if (isNumChange) {
            fromScan = false;
        }
        Shop shop = AppApplication.getInstance().getShop();
        if (shop != null) {
            ApiClient.getPlusAndMinShoppingCart(apiHandler, requestQueue, shop.getShopCode(), goodsCode, num);
        }
    }

    /**
     * The badge is 18 dp wide for one digit. Above 9 it adds 5 dp per digit, so 12 gives 18 + 10 =
     * 28 dp and 123 gives 33 dp. Each dp value is converted to px separately.
     */
    private void updateGoodsNum(int num) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cartGoodsNumText.getLayoutParams();
        if (num > 9) {//宽度根据位数动态设置
            layoutParams.width = DensityUtil.dp2px(mainActivity, 18f) + DensityUtil.dp2px(getActivity(), 5f) * String.valueOf(num).length();
            cartGoodsNumText.setLayoutParams(layoutParams);
            cartGoodsNumText.setText(String.valueOf(num));
        }else{
            layoutParams.width = DensityUtil.dp2px(mainActivity, 18f);
            cartGoodsNumText.setLayoutParams(layoutParams);
            cartGoodsNumText.setText(String.valueOf(num));
        }

    }

    /**
     * Starts the animation at the centre of the scan box, using the same numbers as setupScanBox.
     * On a 1080 px screen at density 3, x = 540 and y = 582 / 2 + 135 + 256 + 40 = 722. It ends at
     * the badge.
     */
    private void flyToCartIcon() {
        final RelativeLayout animView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_cart_anim, null, false);
        int mScreenWidth = ScreenUtil.getScreenWidth(mainActivity);
        int width  = (int) (mScreenWidth * 0.83);
        int height = (int) (width * 0.65);
        int offsets = DensityUtil.dp2px(mainActivity, 45f) + 256 + 40;
        int[] fromLocation =  {mScreenWidth / 2, height / 2 + offsets};

        FlyAnimHelper.startFlyAnimation(getActivity(), animView, cartGoodsNumText, fromLocation, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the temporary animation view once it lands, so it does not stay over the
                // badge.
                animView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void flyFromInputCommit() {
        final RelativeLayout animView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_cart_anim, null, false);

        // Animates from the manual commit button to the badge, for items added by typed code or
        // quantity changes.
        FlyAnimHelper.startFlyAnimation(getActivity(), animView, inputCommitText, cartGoodsNumText, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Analytics event, then a short vibration as feedback before the result is handled.
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "SMG_BUTTONG_saomasuccess");
        LogUtil.i(result);
        // 震动
        vibrate();
        handleScanResult(result);
        // Decoding is started again so the camera keeps looking for the next code after this one.
        scanView.startSpot();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        RepeatingToast.getInstance().show("扫描出错了~");
    }

    /**
     * Codes starting with "zh" or "ZH", and any unmatched code, are added to the cart with
     * quantity 1. Codes starting with "TP" start a direct payment. Codes containing the marker
     * text are rejected with a toast. The checks run in order, so a "TP" code that also holds the
     * marker is treated as a payment. Empty results are ignored.
     */
    private void handleScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (result.startsWith("zh") || result.startsWith("ZH")) {
                fromScan = true;
                updateCartItem(result, 1, false);
            }else if(result.startsWith("TP")){//直接支付
                requestDirectPay(result);
            }else if(result.contains("examplemart")){
                RepeatingToast.getInstance().show("此码非商品码，请扫商品条码");
            }else{
                fromScan = true;
                updateCartItem(result, 1, false);
            }
        }
    }

    private void requestDirectPay(String payCode) {
        // Stored before the request, since the amount reply is matched back to this code.
        pendingPayCode = payCode;
        Shop shop = AppApplication.getInstance().getShop();
        if (shop != null) {
            ApiClient.getDriectPayAmount(apiHandler, requestQueue, payCode, shop.getShopCode());
        }
    }

    /**
     * Scanning is stopped while the dialog is open. Cancel restarts it. Confirm sends the payment
     * and leaves scanning stopped until the success dialog is closed or the request fails or times
     * out.
     */
    private void showPayConfirmDialog(final String payCode, double amount) {
        // %1$s prints the double with Double.toString, so an amount of 10 shows as "10.0".
        String confirmText = String.format("确定支付%1$s元吗？", amount);
        final Dialog dialog = LoadingDialog.createThreeButtonDialog(getActivity(), R.layout.normal_dialog, confirmText, "确定", "取消");
        TextView confirmBtn = (TextView) dialog.findViewById(R.id.tv_pos);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.tv_nav);
        confirmBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
                Shop shop = AppApplication.getInstance().getShop();
                ApiClient.toDriectPay(apiHandler, requestQueue, payCode, shop.getShopCode());
            }
        });
        cancelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
                scanView.startSpot();
            }
        });
        dialog.show();
        scanView.stopSpot();
    }

    /**
     * Scanning resumes only when the user closes this dialog.
     */
    private void showPaySuccessDialog(double amount) {
        String confirmTex = String.format("支付成功%1$s元", amount);
        final Dialog dialog = LoadingDialog
                .createTwoButtonDialog(getActivity(), R.layout.normal_dialog2, confirmTex, "确定");
        TextView confirmTv = (TextView) dialog.findViewById(R.id.tv_pos);
        confirmTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.cancel();
                scanView.startSpot();
            }
        });
        dialog.show();
    }

    private void vibrate() {
        // Vibrates for 200 ms; this needs the app to hold the vibrate permission.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_saomagou");
        setTitleText("扫码自购");
        // Hides the host activity's toolbar while this screen is shown.
        mainActivity.setToolbarVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("onPause()");
        StatService.trackEndPage(getActivity(), "SMG_saomagou");
        // Unchecks the flashlight box so it starts off when the screen comes back.
        lightCheckBox.setChecked(false);
    }

    @Override
    public void onDestroy() {
        scanView.stopSpotAndHiddenRect();
        LogUtil.i("onDestroy()");

        // Drops queued replies so handleSuccess cannot touch this fragment's views after it is
        // destroyed.
        if (apiHandler != null) {
            apiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void handleSuccess(ApiResponse resp) {
        switch (resp.getType()) {
            case ApiClient.TAG_GET_SHOPPINGCART:
                if (resp.getCode() == 200) {
                    updateSettlement(resp, false);
                }else{
                    RepeatingToast.getInstance().show(resp.getDesc());
                }
                break;
            case ApiClient.TAG_PLUS_AND_MIN_GOOD:
                if (resp.getCode() == 200) {
                    updateSettlement(resp, true);
                }else{
                    RepeatingToast.getInstance().show(resp.getDesc());
                }
                break;
            case ApiClient.TAG_UPDATE_SHOPPINGCART_SELECT:
                if (resp.getCode() == 200) {
                    updateSettlement(resp, false);
                }else{
                    RepeatingToast.getInstance().show("操作失败");
                }
                break;
            case ApiClient.TAG_CLEAR_CART:
                if (resp.getCode() == 200) {
                    updateSettlement(resp, false);
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }
                }else{
                    RepeatingToast.getInstance().show(resp.getDesc());
                }
                break;
            case ApiClient.TAG_GET_DIRECT_PAY_AMOUNT:
                // Scanning resumes first; showPayConfirmDialog stops it again when an amount is
                // parsed. If "amount" is missing, the exception is printed and scanning stays on.
                scanView.startSpot();
                JSONObject jsonObj;
                if (resp.getCode() == 200) {
                    jsonObj = resp.getDataObject();
                    try {
                        double amount = jsonObj.getDouble("amount");
                        showPayConfirmDialog(pendingPayCode, amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    RepeatingToast.getInstance().show(resp.getDesc());
                }
                break;
            case ApiClient.TAG_DIRECT_TO_PAY:
                if (resp.getCode() == 200) {
                    JSONObject jsonObject = resp.getDataObject();
                    try {
                        // On success the amount from the reply is shown. Scanning stays paused
                        // until that dialog is closed, and a failure code resumes it at once.
                        double amount = jsonObject.getDouble("amount");
                        showPaySuccessDialog(amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    RepeatingToast.getInstance().show(resp.getDesc());
                    scanView.startSpot();
                }
                break;
            default:
                break;
        }
    }

    /**
     * lastGoods being null means the code matched no product. A new scanned product (not a
     * refresh) plays the animation and may auto-open the sheet. A quantity change only refreshes
     * the sheet. When nothing matched, removals stay silent and other adds show a toast. If the
     * reply has no data, only the prices and the label are reset; the old settlement and badge
     * remain.
     */
    private void updateSettlement(ApiResponse resp, boolean isChanged) {
        JSONObject jsonObject = resp.getDataObject();
        if (jsonObject != null) {
            settlement = GsonUtil.fromJson2(Settlement.class, jsonObject.toString());
            if (isChanged) {
                if (!settlement.isLastGoodsisNull()) {
                    if (!isRefresh) {
                        playFlyAnimation();
                        toggleCart(false);
                    }else{
                        refreshCartSheet();
                    }
                }else{
                    if (isRefresh) {
                      refreshCartSheet();
                    }
                    if (!isRemove) {
                      RepeatingToast.getInstance().show("商品不存在");
                    }

                }
            }else{
                // After a plain reload, select change or clear, an open sheet is closed if the
                // cart is now empty.
                if (settlement.getNum() <= 0 && bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
            cartGoodsNumText.setVisibility(settlement.getNum() > 0 ? View.VISIBLE : View.INVISIBLE);
            updateGoodsNum(settlement.getNum());
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The struck-through original price is hidden when it equals the promotion price,
            // compared as exact doubles.
            originalPriceText.setVisibility(settlement.getPromotionPrice() == settlement.getOriginalPrice() ? View.GONE : View.VISIBLE);
            discountPriceText.setText(String.format("¥ %1$s", FormatUtils.formatPrice(String.valueOf(settlement.getPromotionPrice()))));
            originalPriceText.setText(String.format("¥ %1$s", FormatUtils.formatPrice(String.valueOf(settlement.getOriginalPrice()))));
            // The "cannot settle" label shows exactly when the cart count is zero.
            cantSettlementText.setVisibility(settlement.getNum() > 0 ? View.GONE : View.VISIBLE);
        }else{
            discountPriceText.setText(FormatUtils.formatPrice(String.format("¥%1$s", 0)));
            originalPriceText.setText(FormatUtils.formatPrice(String.format("¥%1$s", 0)));
            cantSettlementText.setVisibility(View.VISIBLE);
        }
    }

    private void playFlyAnimation() {
        if (fromScan) {
            flyToCartIcon();
        }else{
            flyFromInputCommit();
        }
    }

    /**
     * Scanning is restarted only for the two payment requests; other failed requests are ignored
     * here.
     */
    @Override
    public void handleFailure(ApiResponse resp) {
        switch (resp.getType()) {
            case ApiClient.TAG_GET_DIRECT_PAY_AMOUNT:
                scanView.startSpot();
                break;
            case ApiClient.TAG_DIRECT_TO_PAY:
                scanView.startSpot();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleTimeout(ApiResponse resp) {
        // Timeouts are treated like failures: only the payment requests restart scanning.
        switch (resp.getType()) {
            case ApiClient.TAG_GET_DIRECT_PAY_AMOUNT:
                scanView.startSpot();
                break;
            case ApiClient.TAG_DIRECT_TO_PAY:
                scanView.startSpot();
                break;
            default:
                break;
        }
    }
}
