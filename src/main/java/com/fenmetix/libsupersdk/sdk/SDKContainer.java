package com.fenmetix.libsupersdk.sdk;

import com.fenmetix.libsupersdk.isdk.IPaySDK;
import com.fenmetix.libsupersdk.isdk.IUserSDK;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.util.LogUtil;

/**
 * The channel SDK: the class com.fenmetix.supersdk.plugin.&lt;SDK id setting&gt;, created once per id by
 * reflection; it is the user SDK and the pay SDK as far as it implements IUserSDK and IPaySDK. None when the
 * class is missing.
 */
public class SDKContainer {
    private static final SDKContainer INSTANCE = new SDKContainer();
    private String sdkId;
    private Object sdk;

    public static SDKContainer instance() {
        return INSTANCE;
    }

    private synchronized Object sdk() {
        String id = DataManager.getInstance().getSdkId();
        if (id != null && !id.equals(sdkId)) {
            sdkId = id;
            try {
                sdk = Class.forName(SuperContainer.PLUGIN_PREFIX + id).newInstance();
            } catch (ReflectiveOperationException e) {
                LogUtil.e("no channel SDK " + id + ": " + e);
                sdk = null;
            }
        }
        return sdk;
    }

    public IUserSDK getUserSDK() {
        Object s = sdk();
        return s instanceof IUserSDK ? (IUserSDK) s : null;
    }

    public IPaySDK getPaySDK() {
        Object s = sdk();
        return s instanceof IPaySDK ? (IPaySDK) s : null;
    }
}
