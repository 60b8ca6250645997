/*
 * Stand-in for China Mobile one-key login's BaseParams: request parameters sent as JSON.
 */
package com.cmic.sso.sdk.net.params;

import org.json.JSONObject;

public abstract class BaseParams {
    public abstract String getAppId();

    public abstract String getAppKey();

    public abstract JSONObject toJson();
}
