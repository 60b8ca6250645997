/*
 * Pairs a recharge amount with the bonus amount granted for it. Both are plain doubles that
 * default to 0.0 and are stored without rounding or checks, and both take part in Java
 * serialization.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

public class RechargeMoney implements Serializable {
    private double rechargeAmount;//   充值金额
    private double presentAmount;//  赠送金额

    public double getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(double rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public double getPresentAmount() {
        return presentAmount;
    }

    public void setPresentAmount(double presentAmount) {
        this.presentAmount = presentAmount;
    }
}
