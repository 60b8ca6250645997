/*
 * Holds the details of one order as plain fields with getters and setters, with its goods as a
 * list of Cart entries like Order.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

/** 订单详情 */
public class OrderInfo {
    private String orderCode;
    private double price;
    /**
     * Original, coupon and saving amounts are separate doubles; nothing here derives price from
     * them or checks that they add up.
     */
    private double originalPrice;
    private double couponPrice;
    private double saveingPrice;
    /**
     * A numeric timestamp, not formatted text.
     */
    private long createDate;
    private List<Cart> orderGoods;

    public String getOrderCode() {return orderCode;}
    public void setOrderCode(String orderCode) {this.orderCode = orderCode;}
    public double getPrice() {return price;}
    public void setPrice(double price) {this.price = price;}
    public double getOriginalPrice() {return originalPrice;}
    public void setOriginalPrice(double originalPrice) {this.originalPrice = originalPrice;}
    public double getCouponPrice() {return couponPrice;}
    public void setCouponPrice(double couponPrice) {this.couponPrice = couponPrice;}
    public double getSaveingPrice() {return saveingPrice;}
    public void setSaveingPrice(double saveingPrice) {this.saveingPrice = saveingPrice;}
    public long getCreateDate() {return createDate;}
    public void setCreateDate(long createDate) {this.createDate = createDate;}
    public List<Cart> getOrderGoods() {return orderGoods;}
    public void setOrderGoods(List<Cart> orderGoods) {this.orderGoods = orderGoods;}
}
