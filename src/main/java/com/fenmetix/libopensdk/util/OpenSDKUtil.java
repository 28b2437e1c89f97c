/*
 * Supplies device identity values and caches them in shared preferences under TAG. getDeviceId
 * prefers a stored id; otherwise it derives one from the Android ID, falls back to a random UUID,
 * and stores the result so later calls return the same value. getDeviceModel caches brand and
 * model the same way. getAndroidId maps every failure to the string "unknown", and both
 * readDeviceId and getUniqueClientId check for that value.
 */
package com.fenmetix.libopensdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Android获取设备信息的工具
 */
public class OpenSDKUtil {
    public static final String TAG = "OpenSDK_device_info";
    public static Boolean CAN_GUEST_LOGIN=true;

    public OpenSDKUtil() {
    }

    /**
     * Heuristic check on build fingerprint and model strings. For example, a fingerprint starting
     * with "generic" or a model containing "Emulator" is reported as an emulator.
     */
    public static Boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86");
    }


    public static String getDeviceId(Activity ctx) {
        // A cached id is returned as-is, so a UUID fallback stays the same across calls once it
        // has been saved.
        String deviceId = readLocalDeviceId(ctx, TAG);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readDeviceId(ctx);
            saveDeviceId(ctx, TAG, deviceId);
        }

        return deviceId;
    }

    public static String readLocalDeviceId(Activity ctx, String tag) {
        // Returns an empty string when no id has been stored, and getDeviceId takes that as a
        // cache miss.
        String deviceId = SharedPrefsUtil.getString(ctx, tag, "device_id", "");
        LogUtil.d("OpenSDK从本地数据中读取: " + deviceId);
        return deviceId;
    }

    public static void saveDeviceId(Activity ctx, String tag, String deviceId) {
        LogUtil.d("OpenSDK保存到本地数据: " + deviceId);
        SharedPrefsUtil.putString(ctx, tag, "device_id", deviceId);
    }

    public static String readDeviceId(Activity ctx) {
        String deviceId = getAndroidId(ctx);
        // A fresh UUID is generated on every call, so it stays stable only because getDeviceId
        // stores it.
        if ("unknown".equals(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            LogUtil.d("OpenSDK用UUID标识设备: " + deviceId);
        }

        return deviceId;
    }

    public static String getAndroidId(Context context) {
        String androidId = "unknown";

        try {
            // An exception from the settings lookup is logged and leaves the "unknown" default in
            // place; a null or empty result is mapped to the same value below.
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            LogUtil.d("OpenSDK读取android id: " + androidId);
        } catch (Exception e) {
            LogUtil.e("OpenSDK获取android_id失败：" + e.toString());
        }

        if (androidId == null || androidId.length() == 0) {
            androidId = "unknown";
        }

        return androidId;
    }

    public static String getDeviceModel(Activity ctx) {
        String deviceModel = SharedPrefsUtil.getString(ctx, TAG, "device_model", "");
        // The model is computed once and then served from preferences; brand B and model M are
        // stored as "B_M".
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = Build.BRAND + "_" + Build.MODEL;
            SharedPrefsUtil.putString(ctx, TAG, "device_model", deviceModel);
        }

        return deviceModel;
    }

    /**
     * 获取唯一客户端标识，android id不可用时返回空串
     */
    public static String getUniqueClientId(Context context) {
        String uniqueClientId = "";
        String androidId = getAndroidId(context);

        // The case-insensitive check also rejects any id that contains "unknown", and the second
        // branch rejects whitespace-only ids. Otherwise an id of "abc123" yields "AND-abc123-"
        // followed by the build fingerprint.
        if (androidId.toLowerCase().contains("unknown")) {
            uniqueClientId = "";
            return uniqueClientId;
        } else if (androidId.trim().isEmpty()) {
            uniqueClientId = "";
            return uniqueClientId;
        } else {
            uniqueClientId = "AND-" + androidId + "-" + Build.FINGERPRINT ;
            return uniqueClientId;
        }
    }
}
