/*
 * One page of coupons, parsed by GsonUtil in ForthcomingCouponFragment, which compares totalPage
 * with its current page to decide whether more pages exist.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

/** 优惠券分页结果 */
public class CouponResult {
    private int totalPage;
    private List<CouPon> result;

    public int getTotalPage() {return totalPage;}
    public void setTotalPage(int totalPage) {this.totalPage = totalPage;}
    public List<CouPon> getResult() {return result;}
    public void setResult(List<CouPon> result) {this.result = result;}
}
