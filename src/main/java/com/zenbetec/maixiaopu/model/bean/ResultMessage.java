/*
 * A page of messages that carries totalRow, a row count, instead of the totalPage the other paged
 * results use.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

/** 消息分页结果 */
public class ResultMessage {
    private int totalRow;
    private List<Message> result;

    public int getTotalRow() {return totalRow;}
    public void setTotalRow(int totalRow) {this.totalRow = totalRow;}
    public List<Message> getResult() {return result;}
    public void setResult(List<Message> result) {this.result = result;}
}
