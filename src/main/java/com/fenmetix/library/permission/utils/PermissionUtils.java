/*
 * Returns the app's label from its manifest application entry.
 */
package com.fenmetix.library.permission.utils;

import android.content.Context;

public class PermissionUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
