/*
 * Writes debug and error lines under one log tag. String.valueOf prints a null message as "null".
 */
package com.fenmetix.libopensdk.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "OpenSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
