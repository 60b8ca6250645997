/*
 * Tags a screen section with a layout type held in a nullable Integer. The three constants give
 * header, member and recommend codes, but the class never checks the stored value against them.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

public class Layout implements Serializable {
    public static final int  TYPE_HEADER = 1;
    public static final int TYPE_MEMBER = 2;
    public static final int TYPE_RECOMMEND = 3;


    private Integer layoutType;

    public Integer getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(Integer layoutType) {
        this.layoutType = layoutType;
    }
}
