/*
 * Holds one growth value record as plain fields with getters and setters.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 成长值明细 */
public class GrowthInfo {
    private int empirical;
    /**
     * A numeric timestamp, not formatted text.
     */
    private long createTime;
    private String note;

    public int getEmpirical() {return empirical;}
    public void setEmpirical(int empirical) {this.empirical = empirical;}
    public long getCreateTime() {return createTime;}
    public void setCreateTime(long createTime) {this.createTime = createTime;}
    public String getNote() {return note;}
    public void setNote(String note) {this.note = note;}
}
