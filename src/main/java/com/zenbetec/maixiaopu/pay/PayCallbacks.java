/*
 * Base class holding payment channel codes and the PayCallback interface; both managers extend it
 * and pass TYPE_WECHAT or TYPE_ALIPAY as the channel argument.
 */
package com.zenbetec.maixiaopu.pay;

public class PayCallbacks {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_ALIPAY = 2;

    public interface PayCallback {
        void onPaySuccess(int channel, int payType);

        void onPayFailure(int channel, int payType);
    }

}
