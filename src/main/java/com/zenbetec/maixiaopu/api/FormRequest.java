/*
 * Volley POST request that sends a string map as form parameters and expects a JSON object in
 * reply. The reply is decoded with the charset from the headers and logged. It is then parsed and
 * delivered through notifyListener, and any decoding or JSON failure is routed to the error
 * listener as a ParseError.
 */
package com.zenbetec.maixiaopu.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormRequest extends Request
{

    private Response.Listener<JSONObject> listener;

    /**
     * The map is held by reference, so Volley encodes whatever it contains at the moment the body
     * is built.
     */
    private Map<String, String> params;

    @Override
    protected void deliverResponse(Object response) {
        notifyListener((JSONObject) response);
    }

    public FormRequest(String url,Map<String, String> params, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    public RetryPolicy getRetryPolicy()
    {
        // Single attempt with a ten-second timeout and no retries, the same policy as the other
        // requests.
        return new DefaultRetryPolicy(10000, 0, 1f);
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return super.getHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        Response<JSONObject> result = null;
        try
        {
            // The raw body is logged at error level before parsing, so every reply appears in the
            // log.
            String dataStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.e("volley","volley response data:"+dataStr);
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
