/*
 * Holds one message entry as plain string fields with getters and setters.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 消息 */
public class Message {
    private String title;
    private String description;
    /**
     * Kept as text rather than a numeric time, unlike the long timestamps in the detail records.
     */
    private String startDate;
    private String content;

    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}
    public String getDescription() {return description;}
    public void setDescription(String description) {this.description = description;}
    public String getStartDate() {return startDate;}
    public void setStartDate(String startDate) {this.startDate = startDate;}
    public String getContent() {return content;}
    public void setContent(String content) {this.content = content;}
}
