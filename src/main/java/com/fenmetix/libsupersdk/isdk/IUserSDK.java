package com.fenmetix.libsupersdk.isdk;

import android.app.Activity;

/**
 * The channel's account side (SDKContainer.getUserSDK). It answers through UserSDKCallback.
 */
public interface IUserSDK {
    void init(Activity activity);

    void login();
}
