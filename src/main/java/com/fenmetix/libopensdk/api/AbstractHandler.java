package com.fenmetix.libopensdk.api;

import com.fenmetix.libopensdk.util.LogUtil;
import com.google.gson.Gson;

/**
 * Parses the body with Gson into the given class; null when it is not such JSON.
 */
public class AbstractHandler<T> implements ApiHandler<T> {
    private final Class<T> clazz;

    public AbstractHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T handle(String response) {
        try {
            return new Gson().fromJson(response, clazz);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
