/*
 * Sends a request by method to a URL with parameters; the handler turns the body into the object
 * that the callback's onSuccess receives.
 */
package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.api.ApiHandler;

import java.util.Map;

public interface ResponseRepository {
    void doPost(String url, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler handler);

    void doGet(String url, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler handler);

    void doDel(String url, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler handler);
}
