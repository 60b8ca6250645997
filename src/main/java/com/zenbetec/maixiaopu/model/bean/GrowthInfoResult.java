/*
 * One page of growth records with the total page count, the same shape as CouponResult.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

/** 成长值明细分页结果 */
public class GrowthInfoResult {
    private int totalPage;
    private List<GrowthInfo> result;

    public int getTotalPage() {return totalPage;}
    public void setTotalPage(int totalPage) {this.totalPage = totalPage;}
    public List<GrowthInfo> getResult() {return result;}
    public void setResult(List<GrowthInfo> result) {this.result = result;}
}
