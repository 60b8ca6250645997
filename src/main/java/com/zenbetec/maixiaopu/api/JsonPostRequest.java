/*
 * Request for posting a JSON body. Method, URL, body and both listeners go to the superclass
 * constructor. The reply is always decoded as UTF-8, ignoring any charset in the headers, and then
 * parsed as a JSON object. Retries use the same single ten-second attempt as the other requests.
 */
package com.zenbetec.maixiaopu.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends com.zenbetec.maixiaopu.api.JsonObjectRequest {

    public JsonPostRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public RetryPolicy getRetryPolicy()
    {
        return new DefaultRetryPolicy(10000, 0, 1f);
    }
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try
        {

            // A fixed UTF-8 decode replaces the header-based charset used elsewhere, so the
            // reply's declared encoding has no effect here.
            String dataStr = new String(response.data,"UTF-8");
            JSONObject jsonObject = new JSONObject(dataStr);
            result = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e)
        {
            result = Response.error(new ParseError(e));
        }
        catch (JSONException e)
        {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
