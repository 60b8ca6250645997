/*
 * Holds the prepay fields the WeChat SDK needs to start a payment, plus a return code, a message
 * and an order id. parse fills the seven request fields from JSON, and
 * WxPayManager.sendPayRequest copies them into a PayReq. It is Serializable, and PayResultCode
 * groups the result status strings.
 */
package com.zenbetec.maixiaopu.pay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信预支付信息实体类
 */
public class PayInfo implements Serializable {

    private String returnCode; // 返回状态码
    private String returnMessage; // 返回信息

    /**
     * parse never sets orderId, returnCode or returnMessage; they stay null unless set through
     * their setters.
     */
    private String orderId;
    private String appId; // 应用号
    private String nonceStr; // 随机码
    private String packageValue; // 扩展字段
    private String partnerId; // 商户号
    private String prepayId; // 预支付交易会话ID
    private String sign; // 签名
    private String timeStamp; // 时间戳

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Reads the lower-case keys appid, noncestr, prepayid, package, partnerid, sign and timestamp
     * in that order. If a key is missing, getString throws, the trace is printed and the partly
     * filled object is still returned. For example, JSON without "package" gives appId, nonceStr
     * and prepayId set, but packageValue, partnerId, sign and timeStamp null. Text that is not
     * valid JSON leaves every field null. The method never returns null.
     */
    public static PayInfo parse(String json) {
        PayInfo info = new PayInfo();
        try {
            // 解析 JSON 对象
            JSONObject map = new JSONObject(json);
            info.setAppId(map.getString("appid"));
            info.setNonceStr(map.getString("noncestr"));
            info.setPrepayId(map.getString("prepayid"));
            info.setPackageValue(map.getString("package"));
            info.setPartnerId(map.getString("partnerid"));
            info.setSign(map.getString("sign"));
            info.setTimeStamp(map.getString("timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Labels mostly follow the JSON key names (appid, noncestr and so on), while packageValue
     * keeps its field name.
     */
    @Override
    public String toString() {
        return "WXPrepay{" +
                "retcode='" + returnCode + '\'' +
                ", retmsg='" + returnMessage + '\'' +
                ", orderid='" + orderId + '\'' +
                ", appid='" + appId + '\'' +
                ", noncestr='" + nonceStr + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", partnerid='" + partnerId + '\'' +
                ", prepayid='" + prepayId + '\'' +
                ", sign='" + sign + '\'' +
                ", timestamp='" + timeStamp + '\'' +
                '}';
    }

    /**
     * 微信支付结果状态
     */
    public static class PayResultCode {
        // 成功
        public static final String SUCCESS = "0";
        // 失败
        public static final String FAILED = "-1";
        // 用户取消
        public static final String CANCELLED = "-2";
    }

}
