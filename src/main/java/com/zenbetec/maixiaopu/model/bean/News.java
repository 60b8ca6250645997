/*
 * Holds a title and description for shared content.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 分享内容 */
public class News {
    private String title;
    private String description;

    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}
    public String getDescription() {return description;}
    public void setDescription(String description) {this.description = description;}
}
