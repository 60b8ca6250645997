/*
 * Holds a shop name and an expiry date as plain strings with getters and setters.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 已开通麦享的门店及到期日 */
public class MaiXiangOpenInfo {
    private String shopName;
    /**
     * Text, not a timestamp, so it is shown or parsed as received.
     */
    private String expiryDate;

    public String getShopName() {return shopName;}
    public void setShopName(String shopName) {this.shopName = shopName;}
    public String getExpiryDate() {return expiryDate;}
    public void setExpiryDate(String expiryDate) {this.expiryDate = expiryDate;}
}
