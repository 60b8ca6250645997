/*
 * Stand-in for China Mobile one-key login's HttpClient: posts a JSON body on a worker thread and
 * reports the reply body, or the failure, to the callback.
 */
package com.cmic.sso.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    public interface HttpCallback {
        void onSuccess(String body);

        void onFailure(String resultCode, String desc);
    }

    /** flag is the SDK's own request option; it changes nothing here. */
    public void post(final String url, final String json, boolean flag, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onFailure("102102", "HTTP " + conn.getResponseCode());
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    callback.onSuccess(body.toString("UTF-8"));
                } catch (IOException e) {
                    callback.onFailure("102102", "网络异常");
                }
            }
        }).start();
    }
}
