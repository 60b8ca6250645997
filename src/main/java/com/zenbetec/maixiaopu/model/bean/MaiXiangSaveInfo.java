/*
 * Carries four money figures as strings: total savings, amount consumed, goods savings and the
 * voucher total kept in voucherAount. Nothing is parsed or added up here. Each getter returns the
 * last value set, or null if none was set.
 */
package com.zenbetec.maixiaopu.model.bean;

public class MaiXiangSaveInfo {
    private String totalDiscountAmount; //节省总价合计
    private String consumeAmount; //消费金额
    private String goodsDiscountAmount; //商品节省总价
    private String voucherAount; //优惠券总额

    public String getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    public void setTotalDiscountAmount(String totalDiscountAmount) {
        this.totalDiscountAmount = totalDiscountAmount;
    }

    public String getConsumeAmount() {return consumeAmount;}

    public void setConsumeAmount(String consumeAmount) {this.consumeAmount = consumeAmount;}

    public String getGoodsDiscountAmount() {return goodsDiscountAmount;}

    public void setGoodsDiscountAmount(String goodsDiscountAmount) {this.goodsDiscountAmount = goodsDiscountAmount;}

    public String getVoucherAount() {return voucherAount;}

    public void setVoucherAount(String voucherAount) {this.voucherAount = voucherAount;}
}
