package com.fenmetix.libopensdk.event;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Asks the login host to show a fragment class with these parameters (Navigator.route(),
 * SignalTowerJava.route()). The bus delivers by exact class, so it reaches no NavigatorEvent subscriber.
 */
public class RouteEvent extends NavigatorEvent {
    private final Class<? extends Fragment> fragment;

    public RouteEvent(Class<? extends Fragment> fragment, Context context, Object bridge, Map<String, String> strMap, Map<String, Object> objMap) {
        super(null, context, bridge, strMap, objMap);
        this.fragment = fragment;
    }

    public Class<? extends Fragment> getFragment() {
        return fragment;
    }
}
