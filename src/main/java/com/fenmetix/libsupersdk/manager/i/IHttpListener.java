package com.fenmetix.libsupersdk.manager.i;

/**
 * Answer of HttpTask on the main thread: the body, or null when the request failed.
 */
public interface IHttpListener {
    void onResponse(String body);

    void onCancelled();
}
