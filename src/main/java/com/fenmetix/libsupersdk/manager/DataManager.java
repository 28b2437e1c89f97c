/*
 * Process-wide holder of the game activity and session state. The meta-data getters read the
 * manifest through the stored activity on every call, so setActivity must run before any of them
 * and before initDeviceInfo. Values set at runtime (the request URL, server id and uid) live in
 * fields. reset clears the session ones but keeps the activity, the URL override and the device
 * info.
 */
package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.fenmetix.libsupersdk.util.AndroidUtil;

/**
 * The game activity, the settings (manifest meta-data), device info and the login state.
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();
    private Activity activity;
    private String sdkReqUrl;
    private String serverId;
    private boolean hasExitDialog;
    private String deviceId;
    private String deviceModel;
    /**
     * Volatile, so a uid set on one thread is seen by isLogin on another; null means logged out.
     */
    private volatile String curUID;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Called by the game activity when it is created.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private String meta(String key) {
        return AndroidUtil.getAppMetaData(activity, key);
    }

    /**
     * The channel's id: SDKContainer creates com.fenmetix.supersdk.plugin.&lt;id&gt;.
     */
    public String getSdkId() {
        return meta("SUPERSDK_SDK_ID");
    }

    public String getAppChannelId() {
        return meta("SUPERSDK_APP_CHANNEL_ID");
    }

    public boolean isDebug() {
        // parseBoolean is true only for "true" in any case; a missing (null) value or any other
        // text reads as false, so unset flags are off.
        return Boolean.parseBoolean(meta("SUPERSDK_DEBUG"));
    }

    public boolean isLandScape() {
        return Boolean.parseBoolean(meta("SUPERSDK_LANDSCAPE"));
    }

    public boolean isEnableRemoteSdkConfig() {
        return Boolean.parseBoolean(meta("SUPERSDK_REMOTE_CONFIG"));
    }

    /**
     * The SuperSDK server: set by setSdkReqUrl, else the SUPERSDK_URL meta-data.
     */
    public String getSdkReqUrl() {
        // Passing null to setSdkReqUrl falls back to the meta-data again.
        return sdkReqUrl != null ? sdkReqUrl : meta("SUPERSDK_URL");
    }

    public void setSdkReqUrl(String url) {
        sdkReqUrl = url;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setHasExitDialog(boolean hasExitDialog) {
        this.hasExitDialog = hasExitDialog;
    }

    public void initDeviceInfo() {
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        // ANDROID_ID is read through the activity, so this also needs setActivity first. deviceId
        // and deviceModel stay null until this is called.
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public boolean isLogin() {
        return curUID != null;
    }

    public String getCurUID() {
        return curUID;
    }

    /**
     * Login state: uid after a login, null after a logout.
     */
    public void setCurUID(String uid) {
        curUID = uid;
    }

    public void reset() {
        setCurUID(null);
        serverId = null;
        hasExitDialog = false;
    }
}
