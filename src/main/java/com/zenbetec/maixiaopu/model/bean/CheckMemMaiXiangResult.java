/*
 * Holds the result of a member check as plain fields with getters and setters.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 麦享会员检查结果 */
public class CheckMemMaiXiangResult {
    private int flag;
    private double discount;
    /**
     * Kept as a String while discount is a double, so the amount is passed on as received, with no
     * parsing.
     */
    private String totalDiscountAmount;

    public int getFlag() {return flag;}
    public void setFlag(int flag) {this.flag = flag;}
    public double getDiscount() {return discount;}
    public void setDiscount(double discount) {this.discount = discount;}
    public String getTotalDiscountAmount() {return totalDiscountAmount;}
    public void setTotalDiscountAmount(String totalDiscountAmount) {this.totalDiscountAmount = totalDiscountAmount;}
}
