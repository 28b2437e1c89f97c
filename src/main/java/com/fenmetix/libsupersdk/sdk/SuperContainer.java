package com.fenmetix.libsupersdk.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SuperSDK plugins. The manifest declares each as meta-data named by its class
 * (com.fenmetix.supersdk.plugin.X) whose value lists the functions it handles, comma separated.
 */
public class SuperContainer {
    public static final String PLUGIN_PREFIX = "com.fenmetix.supersdk.plugin.";
    private static final SuperContainer INSTANCE = new SuperContainer();
    /** loaded plugin name -> the functions it declares */
    private final Map<String, Set<String>> plugins = new HashMap<>();
    private boolean created;

    public static SuperContainer instance() {
        return INSTANCE;
    }

    /**
     * Creates the declared plugins, once; call on the main thread (the plugins register on the bus only there).
     */
    public synchronized void createPlugins(Context context) {
        if (created) {
            return;
        }
        created = true;
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        for (String key : meta == null ? new HashSet<String>() : meta.keySet()) {
            if (key.startsWith(PLUGIN_PREFIX)) {
                try {
                    Class.forName(key).newInstance();
                    plugins.put(key, new HashSet<>(Arrays.asList(meta.getString(key, "").split(","))));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LogUtil.e("plugin " + key + " not created", e);
                }
            }
        }
    }

    /**
     * True when the user SDK has a public method functionName(Map) or a loaded plugin declares the function.
     */
    public synchronized boolean isSupported(Object sdk, String functionName) {
        if (method(sdk, functionName) != null) {
            return true;
        }
        for (Set<String> functions : plugins.values()) {
            if (functions.contains(functionName)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isSubscribed(String pluginName, String eventName) {
        Set<String> functions = plugins.get(pluginName);
        return functions != null && functions.contains(eventName);
    }

    /**
     * Calls the user SDK's method functionName(Map); a function it does not have is only logged.
     */
    public void call(Object sdk, String functionName, Map<String, String> param) {
        Method m = method(sdk, functionName);
        if (m == null) {
            LogUtil.d(sdk.getClass().getName() + " has no function " + functionName);
            return;
        }
        try {
            m.invoke(sdk, param);
        } catch (IllegalAccessException | InvocationTargetException e) {
            LogUtil.e(functionName + " failed", e);
        }
    }

    public void post(String eventName, Map<String, String> info) {
        BusProvider.getInstance().post(new PluginEvent(eventName, info));
    }

    private static Method method(Object sdk, String functionName) {
        try {
            return sdk.getClass().getMethod(functionName, Map.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
