/*
 * Holds one coupon for listing and checkout: its ids, name, type key and type name, spend
 * threshold and amount off, issuing and validity windows, and status flags. The class is a passive
 * container, and no flag is derived from the time fields. validEnd, sendEnd, canUse, use and draw
 * change only through their setters, so whoever fills the object must keep them consistent with
 * the timestamps. isSelect is the checkout selection state and isFooter a further display flag,
 * both held alongside the server data.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;
import java.util.List;

public class CouPon implements Serializable {

    /**
     * Possible values of the type key; the class only declares them and never compares type
     * against them.
     */
    public static final String TYPE_MEET_REDUCE = "meet_reduce";
    public static final String EXCLUSIVE = "exclusive"; //专享券

    private String voucherId;//优惠券编号
    private String name; //名称
    private String type; // 类型辨识key
    private String typeName; // 类型名称

    /**
     * Kept as two independent doubles; nothing here checks that presentAmount is below
     * billAmountCondition or applies either one to a bill.
     */
    private double billAmountCondition;//满足条件的金额
    private double presentAmount; //优惠金额


    /**
     * Raw long values with no unit conversion or ordering check; each stays 0 until its setter is
     * called.
     */
    private long sendStartTime; //发放开始时间
    private long sendEndTime; //发放结束时间
    private boolean sendEnd;
    private boolean draw;//是否领取

    private long validStartTime; //有效开始日期
    private long validEndTime; // 有效截止时间
    private boolean validEnd;//是否失效
    private boolean canUse; //是否能用
    private boolean use;// 是否使用

    private boolean isSelect; //结算是否选中
    private boolean isFooter;
    /**
     * An int rather than a boolean, so the class attaches no meaning to any particular value.
     */
    private int isCanBeShared; //是否可以分享

    /**
     * The setters store the given list reference as is, so later changes to that list show through
     * these getters.
     */
    private List<String> shopNames; //适用门店
    private List<String> goodNames; //适用商品

    private String voucherMemberId; // 用户优惠券关系id

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isUse() {
        return use;
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public double getBillAmountCondition() {
        return billAmountCondition;
    }

    public void setBillAmountCondition(double billAmountCondition) {
        this.billAmountCondition = billAmountCondition;
    }

    public double getPresentAmount() {
        return presentAmount;
    }

    public void setPresentAmount(double presentAmount) {
        this.presentAmount = presentAmount;
    }

    public long getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
    }

    public boolean isValidEnd() {
        return validEnd;
    }

    public void setValidEnd(boolean validEnd) {
        this.validEnd = validEnd;
    }

    public long getSendEndTime() {
        return sendEndTime;
    }

    public void setSendEndTime(long sendEndTime) {
        this.sendEndTime = sendEndTime;
    }

    public boolean isSendEnd() {
        return sendEnd;
    }

    public void setSendEnd(boolean sendEnd) {
        this.sendEnd = sendEnd;
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public String getVoucherMemberId() {
        return voucherMemberId;
    }

    public void setVoucherMemberId(String voucherMemberId) {
        this.voucherMemberId = voucherMemberId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public List<String> getShopNames() {
        return shopNames;
    }

    public void setShopNames(List<String> shopNames) {
        this.shopNames = shopNames;
    }

    public List<String> getGoodNames() {
        return goodNames;
    }

    public void setGoodNames(List<String> goodNames) {
        this.goodNames = goodNames;
    }

    public long getSendStartTime() {
        return sendStartTime;
    }

    public void setSendStartTime(long sendStartTime) {
        this.sendStartTime = sendStartTime;
    }

    public long getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(long validStartTime) {
        this.validStartTime = validStartTime;
    }

    public int getIsCanBeShared() {
        return isCanBeShared;
    }

    public void setIsCanBeShared(int isCanBeShared) {
        this.isCanBeShared = isCanBeShared;
    }
}
