/*
 * Runs a blocking HttpURLConnection GET on a new thread for each call and hands the body back
 * through a main-looper Handler, so the caller never blocks and the listener runs only on the main
 * thread. doGet reports failures as onResponse(null) and never calls onCancelled.
 */
package com.fenmetix.libsupersdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.manager.i.IHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET on a worker thread; the listener hears the body on the main thread, or null when the request failed
 * (no answer within the timeout, no server, an HTTP error).
 */
public class HttpTask {
    /**
     * Applies separately to connecting and to each read, so a slow server can take longer than 10
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;

    public HttpTask(Context context) {
    }

    public void doGet(final String url, final IHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = get(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                });
            }
        }).start();
    }

    private static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, even another 2xx code, is treated as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("GET " + url + ": HTTP " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the > 0 test also stops the loop on a
            // zero-length read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("GET " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
