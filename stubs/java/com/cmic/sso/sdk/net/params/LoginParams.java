/*
 * Stand-in for China Mobile one-key login's LoginParams: the parameters of an SDK login/SMS
 * request; sign() signs appId, version, type, phone number and time with the app key.
 */
package com.cmic.sso.sdk.net.params;

import com.cmic.sso.sdk.utils.CryptoUtils;
import com.cmic.sso.sdk.utils.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParams extends BaseParams {
    private String version;
    private String sdkVersion;
    private String appId;
    private String timestamp;
    private String deviceId;
    private String type;
    private String phoneNumber;
    private String encryptedTime;
    private String sign;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEncryptedTime(String encryptedTime) {
        this.encryptedTime = encryptedTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String sign(String appKey, String time, CryptoUtils crypto) {
        String text = appId + version + type + phoneNumber + time + appKey;
        return EncodeUtils.encode(crypto.encryptBytes(text.getBytes()));
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("sdkVersion", sdkVersion);
            json.put("appId", appId);
            json.put("timestamp", timestamp);
            json.put("deviceId", deviceId);
            json.put("type", type);
            json.put("phoneNumber", phoneNumber);
            json.put("encryptedTime", encryptedTime);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
