package com.fenmetix.libopensdk.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a third-party sign-in made to bind the account (user center).
 */
public class BindEvent {
    private final Map<String, String> data = new HashMap<>();

    public void setData(String key, String value) {
        data.put(key, value);
    }

    public String getData(String key) {
        return data.get(key);
    }
}
