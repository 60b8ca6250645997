/*
 * Inherits all WeChat callback handling from the Umeng callback activity and adds nothing of its
 * own.
 */
package com.zenbetec.maixiaopu.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
