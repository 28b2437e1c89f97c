/*
 * Singleton store for the two string maps that are written when the server replies arrive and read
 * elsewhere.
 */
package com.fenmetix.libsupersdk.util;

import java.util.Map;

/**
 * The configs the SuperSDK server sent at init (null when a request failed).
 */
public class DataHelper {
    private static final DataHelper INSTANCE = new DataHelper();
    /**
     * Volatile, so a map set from the main-thread reply is seen by readers on other threads.
     * Readers must expect null before the answer arrives and after a failure.
     */
    private volatile Map<String, String> submitConfig;
    private volatile Map<String, String> sdkConfig;

    public static DataHelper instance() {
        return INSTANCE;
    }

    public Map<String, String> getSubmitConfig() {
        return submitConfig;
    }

    public void setSubmitConfig(Map<String, String> submitConfig) {
        this.submitConfig = submitConfig;
    }

    public Map<String, String> getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(Map<String, String> sdkConfig) {
        this.sdkConfig = sdkConfig;
    }
}
