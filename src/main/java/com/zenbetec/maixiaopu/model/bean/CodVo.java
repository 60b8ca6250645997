/*
 * Serializable holder for a review of one order detail, so it can be put into an Intent or Bundle.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

/** 商品评价 */
public class CodVo implements Serializable {
    private int detailId;
    /**
     * A boxed Integer, so it can be null when no rating is set, unlike the int detailId.
     */
    private Integer level;
    private String content;

    public int getDetailId() {return detailId;}
    public void setDetailId(int detailId) {this.detailId = detailId;}
    public Integer getLevel() {return level;}
    public void setLevel(Integer level) {this.level = level;}
    public String getContent() {return content;}
    public void setContent(String content) {this.content = content;}
}
