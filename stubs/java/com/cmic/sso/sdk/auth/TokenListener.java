/*
 * Stand-in for China Mobile one-key login's TokenListener (receives the getTokenExp result).
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
