/*
 * Describes one right entry: name, description, a picture and a gray picture, link flag, link type
 * and link address, and whether it is held. generateData fills most of these from a JSON object.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Right implements Serializable {
	private String name;
	private String picture;
	private String pictureGray;
	private String url;
	private int isLink;//1可以跳转
	private int linkType;
	private String linkUrl;
	private String descpt;
	/**
	 * Neither this field nor url is touched by generateData, so they stay false and null until
	 * their setters run.
	 */
	private boolean isHasRight;


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPictureGray() {
		return pictureGray;
	}
	public void setPictureGray(String pictureGray) {
		this.pictureGray = pictureGray;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsLink() {
		return isLink;
	}

	public void setIsLink(int isLink) {
		this.isLink = isLink;
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getDescpt() {
		return descpt;
	}

	public void setDescpt(String descpt) {
		this.descpt = descpt;
	}

	public boolean isHasRight() {
		return isHasRight;
	}

	public void setHasRight(boolean hasRight) {
		isHasRight = hasRight;
	}

	/**
	 * Reads name, descpt, isLink, linkType, linkUrl, picture and pictureGray in that order. A
	 * missing or mistyped key makes getString or getInt throw, and the partly filled object is
	 * still returned. For example, a missing linkUrl leaves the first four fields set and the last
	 * three null.
	 */
	public static Right generateData(JSONObject json){
		Right right = new Right();
		try {
			right.setName(json.getString("name"));
			right.setDescpt(json.getString("descpt"));
			right.setIsLink(json.getInt("isLink"));
			right.setLinkType(json.getInt("linkType"));
			right.setLinkUrl(json.getString("linkUrl"));
			right.setPicture(json.getString("picture"));
			right.setPictureGray(json.getString("pictureGray"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return right;
	}
}
