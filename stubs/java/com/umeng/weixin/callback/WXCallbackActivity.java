/*
 * Stand-in for Umeng's WeChat callback activity. No WeChat client answers here, so there is
 * never a share or login reply to hand on; the activity closes at once.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
