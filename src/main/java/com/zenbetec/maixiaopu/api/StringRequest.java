/*
 * Volley request that returns the raw response body as a string to its listener. It defaults to
 * GET when no method is given, and retries use the same single ten-second attempt.
 */
package com.zenbetec.maixiaopu.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request {

    private final Response.Listener<String> listener;

    @Override
    protected void deliverResponse(Object response) {
        notifyListener((String) response);
    }

    public StringRequest(int method, String url, Response.Listener<String> listener,Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    protected void notifyListener(String response)
    {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the header names an unsupported charset, the bytes are decoded with the platform
            // default instead. Because of that fallback, this request always reports success once
            // bytes arrive.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public RetryPolicy getRetryPolicy()
    {
        return new DefaultRetryPolicy(10000, 0, 1f);
    }
}
