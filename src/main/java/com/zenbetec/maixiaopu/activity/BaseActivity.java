/*
 * Shared base for the app's screens: each subclass gets a CallbackHandler and a Volley request
 * queue when it is created, and receives request results through three abstract callbacks. The
 * handler is built with the activity itself. dispatchSuccess, dispatchFailure and dispatchError
 * forward straight to onSuccess, onFailure and onError. Subclasses must call super.onCreate before
 * they use handler or requestQueue, because both are assigned there. The handler's pending work is
 * cleared and the queue stopped in onDestroy.
 */
package com.zenbetec.maixiaopu.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.api.CallbackHandler;
import com.zenbetec.maixiaopu.api.ResponseListener;

/**
 * The base activity, which all the other activities should extend.
 */
public abstract class BaseActivity extends AppCompatActivity implements ResponseListener {
    public MainActivity mainActivity;
    /**
     * Handles the messages.
     */
    protected CallbackHandler handler;

    /**
     * Manages the requests.
     */
    protected RequestQueue requestQueue;

    /**
     * Whether the activity has been finishing.
     */
    private boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // The activity is passed as both constructor arguments. It can serve as the
        // ResponseListener because this class implements that interface.
        handler = new CallbackHandler(this, this);
        // The queue is built only when none has been assigned yet. It is built from the
        // application context, so it does not hold on to this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * The status code which indicates the request success;
     *
     * @param response the response from server
     * @return the sign tells you whether the request is success
     */
    public boolean isSuccessFlag(ApiResponse response) {
        // The status code of the response
        String statusCode = response.getCodeText();
        // Compares the code text with "1". A code of "1" gives true, and "0", "200" or an empty
        // code gives false.
        return "1".equals(statusCode);
    }

    public boolean isMarkedFinishing() {
        return finishing;
    }

    /**
     * Sets the flag without calling finish, so the activity stays open.
     */
    public void markFinishing() {
        finishing = true;
    }

    public void finishActivity() {
        finishing = true;
        finish();
    }

    @Override
    public void dispatchSuccess(ApiResponse response) {
        onSuccess(response);
    }

    @Override
    public void dispatchFailure(ApiResponse response) {
        onFailure(response);
    }

    @Override
    public void dispatchError(ApiResponse response) {
        onError(response);
    }

    public CallbackHandler getHandler() {
        return handler;
    }

    public void setHandler(CallbackHandler handler) {
        this.handler = handler;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    protected void onDestroy() {
        // The handler is cleared before super.onDestroy. Nothing it still has queued then runs
        // against the destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);  //会把Handler的全部Callback和Message都移除
        }
        // Each screen built its own queue in onCreate; stopping it ends the queue's threads.
        if (requestQueue != null) {
            requestQueue.stop();
        }

        super.onDestroy();
    }

    public abstract void onSuccess(ApiResponse response);

    public abstract void onFailure(ApiResponse response);

    public abstract void onError(ApiResponse response);
}
