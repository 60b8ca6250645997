/*
 * Uploads one log entry in the background. sendLog starts a thread, packLog wraps the entry in a
 * one-element array, reportLogs adds a signed header, and postRequest posts the JSON body through
 * HttpClient. Results come back through RequestCallback, but for entries sent through sendLog that
 * callback does nothing, so outcomes show only in the debug log.
 */
package com.cmic.sso.sdk.request;

import android.content.Context;

import com.cmic.sso.sdk.net.params.BaseParams;
import com.cmic.sso.sdk.net.params.ReportParams;
import com.cmic.sso.sdk.sms.RequestCallback;
import com.cmic.sso.sdk.utils.CryptoUtils;
import com.cmic.sso.sdk.utils.DeviceUtils;
import com.cmic.sso.sdk.utils.EncodeUtils;
import com.cmic.sso.sdk.utils.HttpClient;
import com.cmic.sso.sdk.utils.LogUtils;
import com.cmic.sso.sdk.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReporter
{

    private Context context;

    /**
     * log must not be null, because its toString runs on the caller's thread. Each call starts its
     * own thread, so entries sent close together are posted independently and in no fixed order.
     */
    public void sendLog(final Context context, final JSONObject log)
    {
        this.context = context;

        LogUtils.debug("SendLog", (new StringBuilder("log =====")).append(log.toString()).toString());
        (new Thread(new Runnable() {
            @Override
            public void run()
            {
                packLog(context, log);
            }
        })).start();
    }

    private void packLog(Context context, JSONObject jsonobject)
    {
        JSONArray jsonarray = new JSONArray();
        jsonarray.put(jsonobject);
        reportLogs(context, jsonarray, new RequestCallback() {
            @Override
            public void onResult(String resultCode, String desc, JSONObject json)
            {
            }
        });
    }

    private static void reportLogs(Context context, JSONArray jsonarray, RequestCallback requestcallback)
    {
        ReportParams reportparams = new ReportParams();
        ReportParams.ReportLogs reportlogs = new ReportParams.ReportLogs();
        ReportParams.ReportHeader reportheader = new ReportParams.ReportHeader();
        // The sign is built from the header's own timestamp and device id, so both setters must
        // run before it. For timestamp T and device id D, the encrypted input is the bytes of
        // "T@D".
        reportheader.setTimestamp(TimeUtils.currentTime());
        reportheader.setDeviceId(DeviceUtils.getDeviceId());
        // signature over "timestamp@deviceId"
        reportheader.setSign(EncodeUtils.encode(CryptoUtils.getInstance(context).encryptBytes((new StringBuilder()).append(reportheader.getTimestamp()).append("@").append(reportheader.getDeviceId()).toString().getBytes())));
        // A null array is replaced by an empty one, so the report is still posted with an empty
        // log list.
        if(jsonarray == null)
            jsonarray = new JSONArray();
        reportlogs.setLogs(jsonarray);
        reportparams.setBody(reportlogs);
        reportparams.setHeader(reportheader);
        postRequest("https://wap.auth.example:8443/log/logReport", reportparams, false, requestcallback);
    }

    /**
     * flag is passed to HttpClient.post unchanged. request.toJson() is built twice, once for the
     * debug line and once for the body.
     */
    public static <T extends BaseParams> void postRequest(final String url, final T request, boolean flag, final RequestCallback callback)
    {
        LogUtils.debug("SendLog", (new StringBuilder("request https url : ")).append(url).append(">>>>>>> PARAMS : ").append(request.toJson().toString()).toString());
        (new HttpClient()).post(url, request.toJson().toString(), flag, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(String body)
            {
                LogUtils.debug("SendLog", (new StringBuilder("request success , url : ")).append(url).append(">>>>result : ").append(body).toString());
                try
                {
                    // optString gives empty strings when resultCode or desc is absent. A body that
                    // is not JSON, a null callback, or an exception thrown inside the callback all
                    // end in the catch and are routed to onFailure with code 102223, and in the
                    // last case the callback runs a second time.
                    JSONObject jsonobject = new JSONObject(body);
                    callback.onResult(jsonobject.optString("resultCode"), jsonobject.optString("desc"), jsonobject);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    onFailure("102223", "\u6570\u636E\u89E3\u6790\u5F02\u5E38");
                }
            }

            @Override
            public void onFailure(String resultCode, String desc)
            {
                JSONObject jsonobject = new JSONObject();
                try
                {
                    jsonobject.put("resultCode", resultCode);
                    jsonobject.put("desc", desc);
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
                LogUtils.debug("SendLog", (new StringBuilder("request failed , url : ")).append(url).append(">>>>>errorMsg : ").append(jsonobject.toString()).toString());
                // Only this path checks for a null callback.
                if(callback != null)
                    callback.onResult(resultCode, desc, jsonobject);
            }
        });
    }
}
