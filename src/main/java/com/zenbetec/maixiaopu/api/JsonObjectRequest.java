/*
 * Volley GET request that decodes the body with the charset named in the headers, parses it as a
 * JSON object and hands it to a listener. Volley calls parseNetworkResponse first. It then calls
 * deliverResponse, which casts the result back to JSONObject and forwards it through
 * notifyListener.
 */
package com.zenbetec.maixiaopu.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request
{

    private Response.Listener<JSONObject> listener;
    private String requestBody;

    @Override
    protected void deliverResponse(Object response) {
        notifyListener((JSONObject) response);
    }

    public JsonObjectRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener)
    {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = jsonRequest.toString();
    }

    @Override
    public String getBodyContentType()
    {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        return requestBody == null ? null : requestBody.getBytes(Charset.forName("utf-8"));
    }

    /**
     * Timeout 10000 ms, 0 retries and backoff multiplier 1 mean one attempt that gives up after
     * ten seconds. A new policy object is built on each call.
     */
    @Override
    public RetryPolicy getRetryPolicy()
    {
        return new DefaultRetryPolicy(10000, 0, 1f);
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return super.getHeaders();
    }

    /**
     * Bad encoding and invalid JSON both become a ParseError, which Volley hands to the error
     * listener. A body that is valid JSON but not an object, such as an array, also fails here.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        Response<JSONObject> result = null;
        try
        {
            String dataStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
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

    protected void notifyListener(JSONObject response)
    {
        listener.onResponse(response);
    }

}
