/*
 * Stand-in for China Mobile one-key login's BaseSdkRequest: subclasses build the parameters,
 * sendRequest posts them as JSON and reports the reply's resultCode/desc to the callback.
 */
package com.cmic.sso.sdk.sms;

import android.content.Context;
import android.os.Bundle;

import com.cmic.sso.sdk.net.params.LoginParams;
import com.cmic.sso.sdk.request.LogReporter;
import com.cmic.sso.sdk.utils.LogUtils;

public abstract class BaseSdkRequest {
    protected Context context;

    protected BaseSdkRequest() {
    }

    public BaseSdkRequest(Context context) {
        this.context = context;
    }

    public abstract void request(Context context, Bundle bundle, RequestCallback callback);

    protected void sendRequest(String url, LoginParams params, boolean flag, String traceId, RequestCallback callback) {
        LogUtils.debug("BaseSdkRequest", "traceId " + traceId);
        LogReporter.postRequest(url, params, flag, callback);
    }
}
