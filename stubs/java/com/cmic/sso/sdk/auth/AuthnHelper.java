/*
 * Sign-in stand-in for China Mobile one-key login's AuthnHelper. getTokenExp answers on the main
 * thread: resultCode "103000" with token "CM:" + the device's own phone number
 * (TelephonyManager.getLine1Number()) when the number can be read, else resultCode "102101".
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmic.sso.sdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Holds no state besides the context, so each call may hand out a new helper. */
    public static AuthnHelper getInstance(Context context) {
        return new AuthnHelper(context);
    }

    public void setDebugMode(boolean debug) {
        LogUtils.setDebug(debug);
    }

    public void getTokenExp(String appId, String appKey, String authType, final TokenListener listener) {
        final JSONObject result = new JSONObject();
        try {
            String number = phoneNumber();
            if (TextUtils.isEmpty(number)) {
                result.put("resultCode", "102101");
                result.put("desc", "无法获取本机号码");
            } else {
                result.put("resultCode", "103000");
                result.put("desc", "true");
                result.put("authType", authType);
                result.put("token", "CM:" + number);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LogUtils.debug("AuthnHelper", "getTokenExp " + appId + " -> " + result.optString("resultCode"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        });
    }

    private String phoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
