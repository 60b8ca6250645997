/*
 * Plain holder for a home banner entry; its fields have only getters and setters.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 首页轮播图 */
public class Banner {
    private int id;
    private String image;
    private String url;

    public int getId() {return id;}
    public void setId(int id) {this.id = id;}
    public String getImage() {return image;}
    public void setImage(String image) {this.image = image;}
    public String getUrl() {return url;}
    public void setUrl(String url) {this.url = url;}
}
