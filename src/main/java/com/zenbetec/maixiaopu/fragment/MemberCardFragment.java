/*
 * Base class for fragments shown with the bottom navigation visible. While resumed, the fragment
 * keeps the container above that bar and runs a LoginStateMonitor. When the monitor fires its
 * listener with a user cached on AppApplication, a member-card dialog shows that user's barcode,
 * QR code, nickname, level and avatar. If the user is logged in but not cached, it requests user
 * info instead, and dispatchSuccess stores the parsed user so a later trigger can show the card.
 * Every response also passes through the subclass's handleSuccess, handleFailure or handleTimeout.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.api.CallbackHandler;
import com.zenbetec.maixiaopu.api.ResponseListener;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.LoginStateMonitor;
import com.zenbetec.maixiaopu.util.QrCodeUtil;
import com.zenbetec.maixiaopu.view.CircleImageView;

import org.json.JSONObject;

public abstract class MemberCardFragment extends BaseToolbarFragment implements ResponseListener {
    protected CallbackHandler apiHandler;
    protected RequestQueue requestQueue;
    /**
     * Set only from a successful user-info response.
     */
    private User currentUser;
    /**
     * Created lazily on the first trigger that has a user, then reused for every later trigger.
     */
    private Dialog memberDialog;
    private LoginStateMonitor loginMonitor;
    private ViewTreeObserver.OnGlobalLayoutListener bottomBarListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHandler = new CallbackHandler(getActivity(), this);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        if(loginMonitor == null){
            loginMonitor = new LoginStateMonitor(mainActivity);
        }
        // The listener is not registered when the activity is already finishing, so the monitor
        // then has nothing to call.
        if (!mainActivity.isFinishing()) {
            listenLoginState();
        }
    }

    private void fitAboveBottomBar() {
        mainActivity.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(bottomBarListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainActivity.container.getLayoutParams();
                // The bottom margin equals the bottom navigation's measured height and is
                // recomputed on every layout pass, so the container ends where the bar begins.
                params.setMargins(0, 0, 0, mainActivity.bottomNavLayout.getMeasuredHeight());
                mainActivity.container.setLayoutParams(params);
            }
        });
    }

    private void listenLoginState() {
        loginMonitor.setShakeListener(new LoginStateMonitor.LoginStateListener() {
            @Override
            public void onShake() {
                User user = AppApplication.getInstance().getCurrentUser();
                // With no cached user, this trigger shows nothing: it only requests user info if
                // logged in, and the card can appear on a later trigger once dispatchSuccess has
                // stored the user. When not logged in, nothing happens.
                if(user == null){
                    if(AppApplication.getInstance().isLogIn()){
                        ApiClient.getUserInfo(apiHandler, requestQueue);
                    }
                }else{
                    if(memberDialog == null){
                        memberDialog = LoadingDialog.createDialog(mainActivity, R.layout.dialog_open_door2);
                    }
                    // A trigger that arrives while the card is already showing does nothing, so
                    // the card is not rebuilt under the user.
                    if(!memberDialog.isShowing()){
                        memberDialog.show();
                        fillMemberCard(user);
                    }
                }
            }
        });
    }

    private void fillMemberCard(User user) {
        CircleImageView memberImg = (CircleImageView) memberDialog.findViewById(R.id.civ_member_img);
        TextView userName = (TextView) memberDialog.findViewById(R.id.tv_user_name);
        ImageView exitBtn = (ImageView) memberDialog.findViewById(R.id.iv_cancel);
        TextView memberGrade = (TextView) memberDialog.findViewById(R.id.tv_member_grade);
        ImageView codeImg1 = (ImageView) memberDialog.findViewById(R.id.iv_one_code);
        ImageView codeImg2 = (ImageView) memberDialog.findViewById(R.id.iv_two_code);
        // Any exception while building the codes or binding views is only printed, and the steps
        // after the failing one are skipped.
        try {
            // Both images encode the same barcode value: a 480×140 linear barcode and a 280×280 QR
            // code with a null logo.
            Bitmap bm1 = QrCodeUtil.createBarcode(user.getBarCode(), 480, 140);
            Bitmap bm2 = QrCodeUtil.createQrCodeWithLogo(user.getBarCode(), 280, 280, null);
            codeImg1.setImageBitmap(bm1);
            codeImg2.setImageBitmap(bm2);
            userName.setText(user.getNickName());
            setLevelText(memberGrade, user);
            Glide.with(mainActivity)
                    .load(user.getHeadimgurl())
                    .placeholder(R.mipmap.ic_member_img)
                    .into(memberImg);
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberDialog.cancel();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void setLevelText(TextView level, User user){
        if(user != null){
            // Level codes "00" to "04" map to five grade labels; any other code leaves the
            // TextView's text unchanged.
            switch (user.getLevel()){
                case "00":
                    level.setText("注册");
                    break;
                case "01":
                    level.setText("青铜");
                    break;
                case "02":
                    level.setText("白银");
                    break;
                case "03":
                    level.setText("黄金");
                    break;
                case "04":
                    level.setText("钻石");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setBottomVisible(true);
        setBackEnabled(false);
        mainActivity.setCouponVisible(false);
        mainActivity.setLocationVisible(false);
        fitAboveBottomBar();

        // The monitor runs only between onResume and onPause.
        loginMonitor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        loginMonitor.stop();
        mainActivity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(bottomBarListener);
    }

    @Override
    public void onDestroy() {
        if (apiHandler != null) {
            apiHandler.removeCallbacksAndMessages(null);
        }
        // Stopping the queue built in onCreate ends its threads; onCreate builds a new one when the
        // fragment is shown again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
   public void dispatchSuccess(ApiResponse r) {
        // The subclass handler runs first for every response type, before the user-info case
        // below.
        handleSuccess(r);
        switch (r.getType()) {
            case ApiClient.TAG_GET_USER_INFO:
                JSONObject result = r.getDataObject();
                if (result != null) {
                    // The parsed user is kept here and also handed to AppApplication.setUser.
                    currentUser = GsonUtil.fromJson2(User.class, result.toString());
                    AppApplication.getInstance().setUser(currentUser);
                }
                break;
        }
    }

    @Override
    public void dispatchFailure(ApiResponse r) {
       handleFailure(r);
    }

    @Override
    public void dispatchError(ApiResponse r) {
      handleTimeout(r);
    }

    public abstract void handleSuccess(ApiResponse r);

    public abstract void handleFailure(ApiResponse r);

    public abstract void handleTimeout(ApiResponse r);
}
