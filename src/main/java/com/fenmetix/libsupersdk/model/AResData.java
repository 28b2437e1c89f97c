package com.fenmetix.libsupersdk.model;

import java.util.Map;

/**
 * A server answer's data; null when the request failed.
 */
public class AResData {
    private final Map<String, String> data;

    public AResData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
