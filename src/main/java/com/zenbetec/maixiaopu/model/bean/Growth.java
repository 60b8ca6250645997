/*
 * Holds one growth record: the reason, a date kept as an unparsed string and the int growth value
 * gained. It is a Serializable bean with bare accessors and no validation.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

public class Growth implements Serializable {
    private String  growthReason ;// 增长原因
    private String  date ;// 日期
    private int growthValue ;//成长值

    public String getGrowthReason() {
        return growthReason;
    }

    public void setGrowthReason(String growthReason) {
        this.growthReason = growthReason;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getGrowthValue() {
        return growthValue;
    }

    public void setGrowthValue(int growthValue) {
        this.growthValue = growthValue;
    }
}
