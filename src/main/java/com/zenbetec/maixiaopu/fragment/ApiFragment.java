/*
 * Base class for fragments that talk to the server. onCreate builds a CallbackHandler that routes
 * responses back to this fragment, and a Volley queue on the application context. The three
 * dispatch callbacks forward to abstract handle methods that subclasses implement. While resumed,
 * it hides the bottom bar, enables back and hides the location and coupon items. It also keeps the
 * container's margins at zero through a layout listener that onPause removes.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.api.CallbackHandler;
import com.zenbetec.maixiaopu.api.ResponseListener;

public abstract class ApiFragment extends BaseToolbarFragment implements ResponseListener {
    protected CallbackHandler apiHandler;
    protected RequestQueue requestQueue;
    /**
     * Holds the exact listener instance added in resetBottomMargin so that onPause can remove it;
     * each onResume replaces it with a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener marginListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHandler = new CallbackHandler(getActivity(), this);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
    }

    private void resetBottomMargin() {
        // The listener fires on every global layout pass, not once, so the margins are forced back
        // to zero for as long as the fragment stays resumed.
        mainActivity.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(marginListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainActivity.container.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                mainActivity.container.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setBottomVisible(false);
        setBackEnabled(true);
        mainActivity.setLocationVisible(false);
        mainActivity.setCouponVisible(false);
        resetBottomMargin();
    }

    @Override
    public void onPause() {
        super.onPause();
        mainActivity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(marginListener);
    }

    @Override
    public void onDestroy() {
        if (apiHandler != null) {
            // A null token clears every pending callback and message, so responses still queued
            // are not dispatched into a destroyed fragment.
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
        handleSuccess(r);

    }

    @Override
    public void dispatchFailure(ApiResponse r) {
        handleFailure(r);
    }

    @Override
    public void dispatchError(ApiResponse r) {
        // Errors are routed to handleTimeout.
        handleTimeout(r);
    }

    public abstract void handleSuccess(ApiResponse r);

    public abstract void handleFailure(ApiResponse r);

    public abstract void handleTimeout(ApiResponse r);
}
