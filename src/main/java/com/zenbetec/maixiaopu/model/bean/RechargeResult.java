/*
 * Wraps a list of RechargeMoney options with an isFirst flag. The setter keeps the caller's list
 * itself, and the fields read null and false until set.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.List;

public class RechargeResult {
    private boolean isFirst;
    private List<RechargeMoney > resultList;

    public RechargeResult() {
    }

    public List<RechargeMoney> getResultList() {
        return resultList;
    }

    public void setResultList(List<RechargeMoney> resultList) {
        this.resultList = resultList;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
