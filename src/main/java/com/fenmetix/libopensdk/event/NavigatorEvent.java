package com.fenmetix.libopensdk.event;

import android.content.Context;

import com.fenmetix.libopensdk.constant.UIPageType;

import java.util.Map;

/**
 * A request to show a page (pageId), with the sender's context and bridge (the view to call back) and
 * its parameters. strMap and objMap are never null.
 */
public class NavigatorEvent {
    private final UIPageType pageId;
    private final Context context;
    private final Object bridge;
    private final Map<String, String> strMap;
    private final Map<String, Object> objMap;

    public NavigatorEvent(UIPageType pageId, Context context, Object bridge, Map<String, String> strMap, Map<String, Object> objMap) {
        this.pageId = pageId;
        this.context = context;
        this.bridge = bridge;
        this.strMap = strMap;
        this.objMap = objMap;
    }

    public UIPageType getPageId() {
        return pageId;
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

    public Object getObj(String key) {
        return objMap.get(key);
    }
}
