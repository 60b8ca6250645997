/*
 * One page of balance records with the total page count, the same shape as CouponResult.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

/** 余额明细分页结果 */
public class ResultBalanceInfo {
    private int totalPage;
    private List<BalanceInfo> result;

    public int getTotalPage() {return totalPage;}
    public void setTotalPage(int totalPage) {this.totalPage = totalPage;}
    public List<BalanceInfo> getResult() {return result;}
    public void setResult(List<BalanceInfo> result) {this.result = result;}
}
