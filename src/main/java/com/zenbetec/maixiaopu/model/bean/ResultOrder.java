/*
 * Holds one page of orders together with the total page count, as a plain get/set bean with no
 * checks of its own.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

/** 订单分页结果 */
public class ResultOrder {
    private int totalPage;
    private List<Order> result;

    public int getTotalPage() {return totalPage;}
    public void setTotalPage(int totalPage) {this.totalPage = totalPage;}
    public List<Order> getResult() {return result;}
    public void setResult(List<Order> result) {this.result = result;}
}
