package com.fenmetix.libsupersdk.manager;

/**
 * Init, logging and paying flags. SuperSDKInst locks logging/paying; the callbacks set init and release the
 * locks when a login or pay ends.
 */
public class StatusManager {
    private static volatile boolean initSuccess;
    private static volatile boolean logging;
    private static volatile boolean paying;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void setInitSuccess(boolean success) {
        initSuccess = success;
    }

    public static boolean isLogging() {
        return logging;
    }

    public static void lockLoggingStatus() {
        logging = true;
    }

    public static void unlockLoggingStatus() {
        logging = false;
    }

    public static boolean isPaying() {
        return paying;
    }

    public static void lockPayingStatus() {
        paying = true;
    }

    public static void unlockPayingStatus() {
        paying = false;
    }

    public static void resetStatus() {
        initSuccess = false;
        logging = false;
        paying = false;
    }
}
