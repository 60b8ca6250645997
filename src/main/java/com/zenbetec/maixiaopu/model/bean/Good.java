/*
 * Describes one product: identifiers and display text, an image path and URL, a three-level
 * category path by code and name, and several price fields. Category.generateData creates
 * instances by passing each JSON entry, with Good.class, to GsonUtil.fromJson2. No price is
 * derived from another: price, promptPrice, originalPrice, memberPrice and discountPrice are each
 * stored exactly as set. isPrompt is an int flag rather than a boolean.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

public class Good implements Serializable {

	//基本信息
	private String goodsCode; //商品编号
	/**
	 * Spelled goodsGbk here, while Cart has its own goodsGBK field; the two classes share no
	 * field.
	 */
	private String goodsGbk; //商品国标码
	private String goodsName; //商品名称
	private String goodsSpec; //商品规格
	private String goodsPic; //商品图片
	private String imgUrl; //商品图片URL
	
	//分类
	private String cateOneCode;
	/**
	 * Codes and names of the three category levels are separate strings; setting a code never
	 * updates the matching name.
	 */
	private String cateOneName;
	private String cateTwoCode;
	private String cateTwoName;
	private String cateThreeCode;
	private String cateThreeName;

	/**
	 * These five prices are independent doubles; a getter returns 0.0 for any price that was never
	 * set.
	 */
	private double price; // 售价
	private double promptPrice; // 会员价

	//原价
	private double originalPrice;
	
	//折扣价
	private double memberPrice;
	/**
	 * Unlike in Cart, where a discount price is stored on the cart line, this one belongs to the
	 * product record itself.
	 */
	private double discountPrice;

	//是否可使用会员价格优惠
	private int isPrompt;
	
	//折扣标签
	private String discountTag;
	
	/**
	 * An int whose values are given no meaning by this class.
	 */
	private int fresh;
	
	/**
	 * Keeps a public no-argument constructor, which reflection-based JSON binding and plain
	 * creation both rely on to make an empty Good.
	 */
	public Good() {
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsGbk() {
		return goodsGbk;
	}

	public void setGoodsGbk(String goodsGbk) {
		this.goodsGbk = goodsGbk;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getCateOneCode() {
		return cateOneCode;
	}

	public void setCateOneCode(String cateOneCode) {
		this.cateOneCode = cateOneCode;
	}

	public String getCateOneName() {
		return cateOneName;
	}

	public void setCateOneName(String cateOneName) {
		this.cateOneName = cateOneName;
	}

	public String getCateTwoCode() {
		return cateTwoCode;
	}

	public void setCateTwoCode(String cateTwoCode) {
		this.cateTwoCode = cateTwoCode;
	}

	public String getCateTwoName() {
		return cateTwoName;
	}

	public void setCateTwoName(String cateTwoName) {
		this.cateTwoName = cateTwoName;
	}

	public String getCateThreeCode() {
		return cateThreeCode;
	}

	public void setCateThreeCode(String cateThreeCode) {
		this.cateThreeCode = cateThreeCode;
	}

	public String getCateThreeName() {
		return cateThreeName;
	}

	public void setCateThreeName(String cateThreeName) {
		this.cateThreeName = cateThreeName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(double memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getDiscountTag() {
		return discountTag;
	}

	public void setDiscountTag(String discountTag) {
		this.discountTag = discountTag;
	}

	public String getGoodsSpec() {
		return goodsSpec;
	}

	public void setGoodsSpec(String goodsSpec) {
		this.goodsSpec = goodsSpec;
	}

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}

	public double getPromptPrice() {
		return promptPrice;
	}

	public void setPromptPrice(double promptPrice) {
		this.promptPrice = promptPrice;
	}

	public int getIsPrompt() {
		return isPrompt;
	}

	public void setIsPrompt(int isPrompt) {
		this.isPrompt = isPrompt;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getFresh() {
		return fresh;
	}

	public void setFresh(int fresh) {
		this.fresh = fresh;
	}

	/**
	 * Prints every field, prices included, so the toString of Category and Cart embeds this full
	 * text for each product.
	 */
	@Override
	public String toString() {
		return "Good{" +
				"goodsCode='" + goodsCode + '\'' +
				", goodsGbk='" + goodsGbk + '\'' +
				", goodsName='" + goodsName + '\'' +
				", goodsSpec='" + goodsSpec + '\'' +
				", goodsPic='" + goodsPic + '\'' +
				", imgUrl='" + imgUrl + '\'' +
				", cateOneCode='" + cateOneCode + '\'' +
				", cateOneName='" + cateOneName + '\'' +
				", cateTwoCode='" + cateTwoCode + '\'' +
				", cateTwoName='" + cateTwoName + '\'' +
				", cateThreeCode='" + cateThreeCode + '\'' +
				", cateThreeName='" + cateThreeName + '\'' +
				", price=" + price +
				", promptPrice=" + promptPrice +
				", originalPrice=" + originalPrice +
				", memberPrice=" + memberPrice +
				", discountPrice=" + discountPrice +
				", isPrompt=" + isPrompt +
				", discountTag='" + discountTag + '\'' +
				", fresh=" + fresh +
				'}';
	}

}
