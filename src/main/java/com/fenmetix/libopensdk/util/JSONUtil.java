/*
 * Serializes string-keyed maps to JSON text with a new Gson per call. The two methods differ only
 * in value type.
 */
package com.fenmetix.libopensdk.util;

import com.google.gson.Gson;

import java.util.Map;

public class JSONUtil {
    public static String objMapToJsonStr(Map<String, Object> map) {
        return new Gson().toJson(map);
    }

    public static String mapToJsonStr(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
