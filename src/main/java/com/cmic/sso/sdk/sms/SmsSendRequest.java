/*
 * Builds the parameters for a request that sends an SMS code, using values from the caller's
 * Bundle, and passes them to the inherited sendRequest, which reports the outcome to the given
 * RequestCallback. The Bundle must carry appid, phonenumber, appkey and traceId, and getString
 * yields null for any key that is missing.
 */
package com.cmic.sso.sdk.sms;

import android.content.Context;
import android.os.Bundle;

import com.cmic.sso.sdk.net.params.LoginParams;
import com.cmic.sso.sdk.utils.CryptoUtils;
import com.cmic.sso.sdk.utils.DeviceUtils;
import com.cmic.sso.sdk.utils.TimeUtils;

public class SmsSendRequest extends BaseSdkRequest
{

    private SmsSendRequest()
    {
    }

    public SmsSendRequest(Context context)
    {
        super(context);
    }

    @Override
    public void request(Context context, Bundle bundle, RequestCallback requestcallback)
    {
        LoginParams loginparams = new LoginParams();
        loginparams.setVersion("1.0");
        loginparams.setSdkVersion("quick_login_android_5.3.0.171225");
        loginparams.setAppId(bundle.getString("appid"));
        loginparams.setTimestamp(TimeUtils.currentTime());
        loginparams.setDeviceId(DeviceUtils.getDeviceId());
        // Type and both version strings are constants, so between calls only the Bundle values,
        // the clock and the device id vary.
        loginparams.setType("3");
        loginparams.setPhoneNumber(bundle.getString("phonenumber"));
        // the same value is encrypted and also used for the signature
        String timestamp = TimeUtils.currentTime();
        loginparams.setEncryptedTime(CryptoUtils.getInstance(context).encrypt(timestamp));
        loginparams.setSign(loginparams.sign(bundle.getString("appkey"), timestamp, CryptoUtils.getInstance(context)));
        sendRequest("https://www.auth.example/unisdk/rs/sendsms", loginparams, false, bundle.getString("traceId"), requestcallback);
    }
}
