/*
 * Holds one order list entry as plain fields with getters and setters; it nests a list of Cart
 * entries for the goods in the order.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

/** 订单列表项 */
public class Order {
    private String orderCode;
    private int num;
    private double price;
    /**
     * An int code; this class gives its values no meaning of its own.
     */
    private int status;
    private long createDate;
    /**
     * Kept as a String while price is a double, so this amount is carried as received, with no
     * parsing.
     */
    private String revertPrice;
    private int empirical;
    /**
     * The getter is named isHasFresh, following the boolean field name with an "is" prefix.
     */
    private boolean hasFresh;
    private int comment;
    /**
     * Holds Cart entries for the goods, the same element type OrderInfo uses.
     */
    private List<Cart> orderGoods;

    public String getOrderCode() {return orderCode;}
    public void setOrderCode(String orderCode) {this.orderCode = orderCode;}
    public int getNum() {return num;}
    public void setNum(int num) {this.num = num;}
    public double getPrice() {return price;}
    public void setPrice(double price) {this.price = price;}
    public int getStatus() {return status;}
    public void setStatus(int status) {this.status = status;}
    public long getCreateDate() {return createDate;}
    public void setCreateDate(long createDate) {this.createDate = createDate;}
    public String getRevertPrice() {return revertPrice;}
    public void setRevertPrice(String revertPrice) {this.revertPrice = revertPrice;}
    public int getEmpirical() {return empirical;}
    public void setEmpirical(int empirical) {this.empirical = empirical;}
    public boolean isHasFresh() {return hasFresh;}
    public void setHasFresh(boolean hasFresh) {this.hasFresh = hasFresh;}
    public int getComment() {return comment;}
    public void setComment(int comment) {this.comment = comment;}
    public List<Cart> getOrderGoods() {return orderGoods;}
    public void setOrderGoods(List<Cart> orderGoods) {this.orderGoods = orderGoods;}
}
