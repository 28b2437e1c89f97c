/*
 * Static logger under a single tag; only d is gated by the volatile flag, and both e overloads log
 * unconditionally.
 */
package com.fenmetix.libsupersdk.util;

import android.util.Log;

/**
 * SuperSDK log; d only in debug mode (set from the server's sdk_log_switch).
 */
public class LogUtil {
    private static final String TAG = "SuperSDK";
    /**
     * Starts false, so debug output stays off until setDebugMode(true) is called.
     */
    private static volatile boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void d(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
