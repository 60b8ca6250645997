/*
 * A serializable bean for a member's profile: id, nickname, avatar URL, level name, experience
 * points with the bounds of the current level, a bar code value, a face image and a masked phone
 * number. It only stores values; no setter checks them against one another.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

/** 用户信息 */
public class User implements Serializable {
    private int id;
    private String nickName;
    private String headimgurl;
    private String level;
    /**
     * memberEmpirical, levelStartValue and levelEndValue are independent ints that default to 0
     * until set. A caller dividing by levelEndValue - levelStartValue must handle a zero span.
     */
    private int memberEmpirical;
    private int levelStartValue;
    private int levelEndValue;
    private String barCode;
    private String faceImg;
    private String maskedPhone;

    public int getId() {return id;}
    public void setId(int id) {this.id = id;}
    public String getNickName() {return nickName;}
    public void setNickName(String nickName) {this.nickName = nickName;}
    public String getHeadimgurl() {return headimgurl;}
    public void setHeadimgurl(String headimgurl) {this.headimgurl = headimgurl;}
    public String getLevel() {return level;}
    public void setLevel(String level) {this.level = level;}
    public int getMemberEmpirical() {return memberEmpirical;}
    public void setMemberEmpirical(int memberEmpirical) {this.memberEmpirical = memberEmpirical;}
    public int getLevelStartValue() {return levelStartValue;}
    public void setLevelStartValue(int levelStartValue) {this.levelStartValue = levelStartValue;}
    public int getLevelEndValue() {return levelEndValue;}
    public void setLevelEndValue(int levelEndValue) {this.levelEndValue = levelEndValue;}
    public String getBarCode() {return barCode;}
    public void setBarCode(String barCode) {this.barCode = barCode;}
    public String getFaceImg() {return faceImg;}
    public void setFaceImg(String faceImg) {this.faceImg = faceImg;}
    public String getMaskedPhone() {return maskedPhone;}
    public void setMaskedPhone(String maskedPhone) {this.maskedPhone = maskedPhone;}
}
