/*
 * Carries four savings figures: total discount, consumption amount, goods discount and voucher
 * amount. All four are strings, so no arithmetic happens here, and callers must parse them before
 * adding them up. A null or non-numeric value passes through unchanged. The voucherAount accessors
 * keep the field's spelling.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

public class MaiXiangSaveAmount implements Serializable {
    private  String totalDiscountAmount ;
    private  String consumeAmount ;
    private  String goodsDiscountAmount ;
    private  String voucherAount ;

    public String getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    public void setTotalDiscountAmount(String totalDiscountAmount) {
        this.totalDiscountAmount = totalDiscountAmount;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(String consumeAmount) {
        this.consumeAmount = consumeAmount;
    }

    public String getGoodsDiscountAmount() {
        return goodsDiscountAmount;
    }

    public void setGoodsDiscountAmount(String goodsDiscountAmount) {
        this.goodsDiscountAmount = goodsDiscountAmount;
    }

    public String getVoucherAount() {
        return voucherAount;
    }

    public void setVoucherAount(String voucherAount) {
        this.voucherAount = voucherAount;
    }
}
