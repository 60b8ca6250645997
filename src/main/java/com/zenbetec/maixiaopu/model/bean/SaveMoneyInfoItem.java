/*
 * A plain bean that pairs a display name with a price kept as text, one line of a savings
 * breakdown.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 省钱明细项 */
public class SaveMoneyInfoItem {
    private String name;
    private String price;

    public String getName() {return name;}
    public void setName(String name) {this.name = name;}
    public String getPrice() {return price;}
    public void setPrice(String price) {this.price = price;}
}
