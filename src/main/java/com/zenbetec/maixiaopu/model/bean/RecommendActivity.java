/*
 * Holds a recommended activity for the home screen as plain fields with getters and setters.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 首页推荐活动 */
public class RecommendActivity {
    /**
     * The only numeric field here; the other fields are all strings.
     */
    private int id;
    private String title;
    private String desp;
    private String actiImg;

    public int getId() {return id;}
    public void setId(int id) {this.id = id;}
    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}
    public String getDesp() {return desp;}
    public void setDesp(String desp) {this.desp = desp;}
    public String getActiImg() {return actiImg;}
    public void setActiImg(String actiImg) {this.actiImg = actiImg;}
}
