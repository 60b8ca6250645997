/*
 * Copies the resultStatus, result and memo entries out of the map that Alipay's PayTask.payV2
 * returns, so callers read them through getters rather than string keys.
 */
package com.zenbetec.maixiaopu.pay;

import java.util.Map;

/**
 * 支付宝PayTask.payV2返回结果：resultStatus、result、memo
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, the same as a map that lacks those keys.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
