/*
 * Static helpers between Map and JSONObject; HttpManager uses getMapFromJSONObj to flatten the
 * data object of a reply.
 */
package com.fenmetix.libsupersdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtil {

    public static JSONObject mapToJson(Map<String, String> map) {
        return new JSONObject(map);
    }

    public static String objMapToJsonStr(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * The object's values as strings (numbers too).
     */
    public static Map<String, String> getMapFromJSONObj(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The result is a HashMap, so the key order of the JSON object is not kept.
            map.put(key, json.getString(key));
        }
        return map;
    }
}
