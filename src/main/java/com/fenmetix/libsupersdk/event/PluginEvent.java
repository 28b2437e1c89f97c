/*
 * Built by SuperContainer.post and delivered over the bus to plugin handlers.
 */
package com.fenmetix.libsupersdk.event;

import java.util.HashMap;
import java.util.Map;

/**
 * A plugin call: the function name as type and its parameters.
 */
public class PluginEvent {
    private final String type;
    private final Map<String, String> params;

    public PluginEvent(String type, Map<String, String> params) {
        this.type = type;
        // A null map becomes an empty one, so getParams(key) returns null for any key instead of
        // throwing.
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParams(String key) {
        return params.get(key);
    }
}
