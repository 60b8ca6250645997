/*
 * Stand-in for China Mobile one-key login's RequestCallback (result of an SDK request).
 */
package com.cmic.sso.sdk.sms;

import org.json.JSONObject;

public interface RequestCallback {
    void onResult(String resultCode, String desc, JSONObject json);
}
