/*
 * Holds the figures of one cart settlement: several prices and a discount rate as doubles, the Mx
 * savings amount and rate as BigDecimal, and the cart items. It also holds flags for selection,
 * goods, icon display and Mx support. Nothing is computed here; each value is stored and returned
 * exactly as set.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**************************************************
 * @description: 结算价格
 * @file: Settlement.java
 *************************************************/
public class Settlement implements Serializable {

	// 原价
	private double originalPrice;
	// 促销价
	private double promotionPrice;
	// 立减价
	private double savingPrice;
	// 现金抵用
	private double couponPrice;
	// VIP价
	private double vipsavingPrice;
	// 折扣率
	private double discountRate;
	// 购物券Id
	private String voucherMemberId;
	// 商品类别
	private int num;

	// 麦香优惠金额
	private boolean mxCheaper;
	/**
	 * These two are BigDecimal, so unlike the double fields, which default to 0.0, they read as
	 * null until set.
	 */
	private BigDecimal mxSavingAmount;
	private BigDecimal mxDisountRate;

	// 最后一个分组的标识(1是, 0否)
	private boolean lastGoodsisNull;
	private boolean isAllSelected;
	/**
	 * setCartItems stores the caller's list itself, so later changes to that list show through
	 * getCartItems.
	 */
	private List<Cart> cartItems;
	private boolean haveGoods;
	// 图标显示标示
	private int autoFlag;
	// 是否支持麦香付款
	private int supportMx;

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public double getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(double promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public double getSavingPrice() {
		return savingPrice;
	}

	public void setSavingPrice(double savingPrice) {
		this.savingPrice = savingPrice;
	}

	public double getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(double couponPrice) {
		this.couponPrice = couponPrice;
	}

	public double getVipsavingPrice() {
		return vipsavingPrice;
	}

	public void setVipsavingPrice(double vipsavingPrice) {
		this.vipsavingPrice = vipsavingPrice;
	}

	public double getDiscountRate() {
		return discountRate;
	}

	/**
	 * No range check: any double, negative or above 1, is kept as given.
	 */
	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * This is a boolean although the note on its field speaks of 1 and 0.
	 */
	public boolean isLastGoodsisNull() {
		return lastGoodsisNull;
	}

	public void setLastGoodsisNull(boolean lastGoodsisNull) {
		this.lastGoodsisNull = lastGoodsisNull;
	}

	public boolean isAllSelected() {
		return isAllSelected;
	}

	public void setAllSelected(boolean allSelected) {
		isAllSelected = allSelected;
	}

	public List<Cart> getCartItems() {
		return cartItems;
	}

	public void setCartItems(List<Cart> cartItems) {
		this.cartItems = cartItems;
	}

	public boolean isHaveGoods() {
		return haveGoods;
	}

	public void setHaveGoods(boolean haveGoods) {
		this.haveGoods = haveGoods;
	}

	public int getAutoFlag() {
		return autoFlag;
	}

	/**
	 * Stored unchecked; this class does not define which codes it may hold.
	 */
	public void setAutoFlag(int autoFlag) {
		this.autoFlag = autoFlag;
	}

	public String getVoucherMemberId() {
		return voucherMemberId;
	}

	public void setVoucherMemberId(String voucherMemberId) {
		this.voucherMemberId = voucherMemberId;
	}

	/**
	 * This is an int, not a boolean, and no value range is enforced here.
	 */
	public int getSupportMx() {
		return supportMx;
	}

	public void setSupportMx(int supportMx) {
		this.supportMx = supportMx;
	}

	/**
	 * mxCheaper is set independently; nothing here compares mxSavingAmount with other prices to
	 * derive it.
	 */
	public boolean isMxCheaper() {
		return mxCheaper;
	}

	public void setMxCheaper(boolean mxCheaper) {
		this.mxCheaper = mxCheaper;
	}

	public BigDecimal getMxSavingAmount() {
		return mxSavingAmount;
	}

	public void setMxSavingAmount(BigDecimal mxSavingAmount) {
		this.mxSavingAmount = mxSavingAmount;
	}

	public BigDecimal getMxDisountRate() {
		return mxDisountRate;
	}

	public void setMxDisountRate(BigDecimal mxDisountRate) {
		this.mxDisountRate = mxDisountRate;
	}
}
