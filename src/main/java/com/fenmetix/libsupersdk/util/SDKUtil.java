/*
 * Builds the sdk_config request URL and sends it through HttpManager.get.
 */
package com.fenmetix.libsupersdk.util;

import android.net.Uri;

import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;

public class SDKUtil {

    /**
     * The remote settings of this channel SDK; always answers (null data on failure).
     */
    public static void getSdkConfig(IInfoListener listener) {
        // Needs DataManager's activity, because the base URL (unless one was set) and both ids
        // come from the manifest meta-data.
        HttpManager.get(Uri.parse(DataManager.getInstance().getSdkReqUrl() + "/supersdk/sdk_config").buildUpon()
                .appendQueryParameter("sdk_id", DataManager.getInstance().getSdkId())
                .appendQueryParameter("app_channel_id", DataManager.getInstance().getAppChannelId())
                .toString(), listener);
    }
}
