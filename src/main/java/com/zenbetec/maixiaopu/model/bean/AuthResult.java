/*
 * Carries the outcome of a login or authentication call as plain fields: a result code, an
 * authentication type with its text description, an open id and a token. Each field is a nullable
 * reference with a bare getter and setter, so an unset code or type reads back as null.
 */
package com.zenbetec.maixiaopu.model.bean;

public class AuthResult {


    /**
     * 登录/认证结果码
     */
    private Integer resultCode;


    /**
     * Boxed Integer, so an unset type stays null rather than 0, and unboxing it into an int would
     * throw NullPointerException.
     */
    private Integer authType; //认证类型

    private String authTypeDes; //认证类型描述

    private String openId;
    private String token; //自定义token

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public String getAuthTypeDes() {
        return authTypeDes;
    }

    public void setAuthTypeDes(String authTypeDes) {
        this.authTypeDes = authTypeDes;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
