package com.fenmetix.libopensdk.event;

import android.content.Context;

import com.fenmetix.libopensdk.constant.ApiType;

import java.util.Map;

/**
 * A request for an API action (a pay type, the default login), with the sender's context, bridge and
 * parameters.
 */
public class ApiEvent {
    private final ApiType apiId;
    private final Context context;
    private final Object bridge;
    private final Map<String, Object> objMap;

    public ApiEvent(ApiType apiId, Context context, Object bridge, Map<String, Object> objMap) {
        this.apiId = apiId;
        this.context = context;
        this.bridge = bridge;
        this.objMap = objMap;
    }

    public ApiType getApiId() {
        return apiId;
    }

    public Context getContext() {
        return context;
    }

    public Object getBridge() {
        return bridge;
    }

    public Object getObj(String key) {
        return objMap.get(key);
    }
}
