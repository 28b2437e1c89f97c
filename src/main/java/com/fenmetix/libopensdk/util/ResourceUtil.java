package com.fenmetix.libopensdk.util;

import android.app.Activity;

public class ResourceUtil {
    /**
     * 0 when the app has no such layout.
     */
    public static int getLayoutIdentifier(Activity activity, String name) {
        return AndroidUtil.getLayoutIdentifier(activity, name);
    }
}
