/*
 * Holds a single content string for a detail view.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 活动详情 */
public class MessageDetail {
    private String content;

    public String getContent() {return content;}
    public void setContent(String content) {this.content = content;}
}
