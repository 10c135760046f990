/*
 * Fetches a URL with one GET over HttpURLConnection and keeps the response text, decoded as UTF-8,
 * for getBody to return. get returns the same instance, so callers chain get(url).getBody().
 */
package com.brilavan.core.common.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    private static final String TAG = "HttpClient";
    private String mBody = null;

    // 请求url, 失败时body为null
    public HttpClient get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // mBody is set only on a 200 answer. Any other status, or any exception (which is
            // logged), leaves it as it was, which is null on a fresh instance.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                mBody = out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "get " + url, e);
        } finally {
            if (conn != null) {
                // Runs whether the request succeeded or failed.
                conn.disconnect();
            }
        }
        return this;
    }

    public String getBody() {
        return mBody;
    }
}
