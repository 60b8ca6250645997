/*
 * Holds version information for the app as plain fields with getters and setters and no logic.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 版本信息 */
public class AppVersion {
    private int versionCode;
    private String versionName;
    private String url;
    private String updateContent;
    /**
     * Kept as an int, not a boolean, so whatever number arrives is stored as is and callers decide
     * how to read it.
     */
    private int isMust;

    public int getVersionCode() {return versionCode;}
    public void setVersionCode(int versionCode) {this.versionCode = versionCode;}
    public String getVersionName() {return versionName;}
    public void setVersionName(String versionName) {this.versionName = versionName;}
    public String getUrl() {return url;}
    public void setUrl(String url) {this.url = url;}
    public String getUpdateContent() {return updateContent;}
    public void setUpdateContent(String updateContent) {this.updateContent = updateContent;}
    public int getIsMust() {return isMust;}
    public void setIsMust(int isMust) {this.isMust = isMust;}
}
