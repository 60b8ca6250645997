/*
 * A serializable bean for a shop's code, name and address. The test's locatedIn fills all three
 * from the server's shop record before passing the bean to AppApplication.setShop.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

/** 门店 */
public class Shop implements Serializable {
    private String shopCode;
    private String shopName;
    private String address;

    public String getShopCode() {return shopCode;}
    public void setShopCode(String shopCode) {this.shopCode = shopCode;}
    public String getShopName() {return shopName;}
    public void setShopName(String shopName) {this.shopName = shopName;}
    public String getAddress() {return address;}
    public void setAddress(String address) {this.address = address;}
}
