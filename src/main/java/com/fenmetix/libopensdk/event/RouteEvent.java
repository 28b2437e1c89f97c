package com.fenmetix.libopensdk.event;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Asks the login host to show a fragment class with these parameters (Navigator.route(),
 * SignalTowerJava.route()).
 */
public class RouteEvent {
    private final Class<? extends Fragment> fragment;
    private final Context context;
    private final Object bridge;
    private final Map<String, String> strMap;
    private final Map<String, Object> objMap;

    public RouteEvent(Class<? extends Fragment> fragment, Context context, Object bridge, Map<String, String> strMap, Map<String, Object> objMap) {
        this.fragment = fragment;
        this.context = context;
        this.bridge = bridge;
        this.strMap = strMap;
        this.objMap = objMap;
    }

    public Class<? extends Fragment> getFragment() {
        return fragment;
    }

    public Context getContext() {
        return context;
    }

    public Object getBridge() {
        return bridge;
    }

    public Map<String, String> getStrMap() {
        return strMap;
    }

    public Map<String, Object> getObjMap() {
        return objMap;
    }
}
