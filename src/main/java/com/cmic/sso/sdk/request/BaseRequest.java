/*
 * Holds one request/response exchange as a flat record for logging. Callers fill the fields
 * through setters, and toJson turns them into a single JSON object under fixed key names. getAppId
 * returns the appid set here, while getAppKey always returns null.
 */
package com.cmic.sso.sdk.request;

import com.cmic.sso.sdk.net.params.BaseParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest extends BaseParams
{

    private String traceId;
    private String requestTime;
    private String responseTime;
    private String requestType;
    private JSONObject request;
    private JSONObject response;
    private String appid;
    private String sdkVersion;
    private String deviceId;
    private String networkType;
    private String passid;

    /**
     * Every field starts as null, and any field that is still null when toJson runs is left out of
     * its output.
     */
    public BaseRequest()
    {
        traceId = null;
        requestTime = null;
        responseTime = null;
        requestType = null;
        request = null;
        response = null;
        appid = null;
        sdkVersion = null;
        deviceId = null;
        networkType = null;
        passid = null;
    }

    public void setTraceId(String s)
    {
        traceId = s;
    }

    public void setRequestTime(String s)
    {
        requestTime = s;
    }

    public void setResponseTime(String s)
    {
        responseTime = s;
    }

    public void setRequestType(String s)
    {
        requestType = s;
    }

    public void setRequest(JSONObject jsonobject)
    {
        request = jsonobject;
    }

    public void setResponse(JSONObject jsonobject)
    {
        response = jsonobject;
    }

    @Override
    public String getAppId()
    {
        return appid;
    }

    /**
     * Always null, whatever appid has been set.
     */
    @Override
    public String getAppKey()
    {
        return null;
    }

    public void setAppid(String s)
    {
        appid = s;
    }

    public void setSdkVersion(String s)
    {
        sdkVersion = s;
    }

    public void setDeviceId(String s)
    {
        deviceId = s;
    }

    public void setNetworkType(String s)
    {
        networkType = s;
    }

    @Override
    public JSONObject toJson()
    {
        // With org.json, putting a null value removes the key, so unset fields, request and
        // response included, are left out of the result instead of being written as null.
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("traceId", traceId);
            jsonobject.put("requestTime", requestTime);
            jsonobject.put("responseTime", responseTime);
            jsonobject.put("requestType", requestType);
            jsonobject.put("request", request);
            jsonobject.put("response", response);
            jsonobject.put("appid", appid);
            jsonobject.put("sdkVersion", sdkVersion);
            jsonobject.put("deviceId", deviceId);
            jsonobject.put("networkType", networkType);
            jsonobject.put("passid", passid);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return jsonobject;
    }
}
