package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.model.ApiError;

public interface ConnectApi {
    /**
     * Result of one request: the handler's parsed object, or the error.
     */
    abstract class Callback<T> {
        public abstract void onSuccess(T t);

        public abstract void onFail(ApiError error);
    }
}
