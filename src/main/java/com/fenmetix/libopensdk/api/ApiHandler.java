package com.fenmetix.libopensdk.api;

/**
 * Turns a response body into the object handed to ConnectApi.Callback.onSuccess; null means unusable.
 */
public interface ApiHandler<T> {
    T handle(String response);
}
