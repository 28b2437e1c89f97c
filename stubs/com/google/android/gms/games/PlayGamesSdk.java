// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served):
// PlayGamesSdk.initialize, as PlayGamesLogin calls it.
package com.google.android.gms.games;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PlayGamesSdk {
    static String appId;

    /** Reads the app's Play Games app id (meta-data com.google.android.gms.games.APP_ID), as the SDK needs it. */
    public static void initialize(Context context) {
        try {
            Object id = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("com.google.android.gms.games.APP_ID");
            appId = id == null ? null : id.toString();
        } catch (Exception e) {
            appId = null;
        }
        if (appId == null || appId.isEmpty()) {
            throw new IllegalStateException("A valid Play Games Services App Id is required");
        }
    }
}
