package com.fenmetix.libsupersdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidUtil {

    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The string resource of that name, "" when there is none.
     */
    public static String getStringResource(Context context, String name) {
        int id = getStringIdentifier(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The application's meta-data value as a string, null when it is not set.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
