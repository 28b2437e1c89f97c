/*
 * Builds a runtime permission request through chained setters, then answers it either directly or
 * through PermissionActivity. request answers at once when nothing is missing or every missing
 * permission was marked ignored. Otherwise it parks the callback in the static CALLBACKS map under
 * a fresh id and starts the activity with that id. The activity later removes the entry and calls
 * answer. The ignore marks live in a preferences file, so they outlast the process.
 */
package com.fenmetix.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions from any Activity: PermissionHandle.with(activity) or prepare(), then permission(...),
 * explain(...) (a dialog before the system request), forwardSetting(...) (a dialog offering the app's settings
 * after a permanent denial), request(...). The callback is always called once: at once when everything is
 * granted or the missing permissions were set to be ignored (ignorePermissionRequest), else when
 * PermissionActivity is done.
 */
public class PermissionHandle {
    /**
     * Pending callbacks keyed by request id, shared with PermissionActivity. Each access, and
     * nextId, is guarded by this map's lock.
     */
    static final Map<Integer, OnPermission> CALLBACKS = new HashMap<>();
    /**
     * Incremented before use, so the first id is 1 and 0 is never a real id.
     */
    private static int nextId;
    private Activity activity;
    /**
     * With no permissions, request answers at once with allGranted true and two empty lists.
     */
    private String[] permissions = new String[0];
    private String explainTitle;
    private String explainContent;
    private String settingTitle;
    private String settingContent;

    /**
     * Leaves the activity unset; it comes later through request(activity, callback).
     */
    public static PermissionHandle prepare() {
        return new PermissionHandle();
    }

    public static PermissionHandle with(Activity activity) {
        PermissionHandle handle = new PermissionHandle();
        handle.activity = activity;
        return handle;
    }

    public PermissionHandle permission(String... permissions) {
        // Replaces any earlier list rather than adding to it.
        this.permissions = permissions;
        return this;
    }

    /**
     * The title defaults to null, meaning no explain dialog; PermissionActivity tests only the
     * title.
     */
    public PermissionHandle explain(String title, String content) {
        explainTitle = title;
        explainContent = content;
        return this;
    }

    /**
     * Likewise, a null title here means no settings dialog after a permanent denial.
     */
    public PermissionHandle forwardSetting(String title, String content) {
        settingTitle = title;
        settingContent = content;
        return this;
    }

    public void request(Activity activity, OnPermission callback) {
        this.activity = activity;
        request(callback);
    }

    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        // Starts true and is ANDed with the stored flag of each missing permission, so it stays
        // true only when every missing one was marked. For example, CAMERA missing and marked plus
        // RECORD_AUDIO missing and unmarked gives false, and the activity starts.
        boolean ignored = true;
        for (String p : permissions) {
            if (!granted(activity, p)) {
                denied.add(p);
                ignored &= prefs(activity).getBoolean(p, false);
            }
        }
        if (denied.isEmpty() || ignored) {
            // answer reports the real state, so ignored permissions still land in denied and
            // allGranted is false.
            answer(activity, permissions, callback);
            return;
        }
        int id;
        synchronized (CALLBACKS) {
            // The id and its map entry are created under one lock, so concurrent requests never
            // share an id.
            id = ++nextId;
            CALLBACKS.put(id, callback);
        }
        // Started with startActivity, not for a result: the callback travels only by id through
        // CALLBACKS. Both dialog pairs are sent even when unset, as arrays of two nulls.
        activity.startActivity(new Intent(activity, PermissionActivity.class)
                .putExtra(PermissionActivity.ID, id)
                .putExtra(PermissionActivity.PERMISSIONS, permissions)
                .putExtra(PermissionActivity.EXPLAIN, new String[]{explainTitle, explainContent})
                .putExtra(PermissionActivity.SETTING, new String[]{settingTitle, settingContent}));
    }

    /**
     * Returns true for an empty array.
     */
    public static boolean isPermissionGranted(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (!granted(activity, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Later requests of these permissions answer at once, without asking the user.
     */
    public static void ignorePermissionRequest(Activity activity, String[] permissions) {
        for (String p : permissions) {
            // Each flag is written with its own apply. Nothing in this class clears these flags.
            prefs(activity).edit().putBoolean(p, true).apply();
        }
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void gotoPermissionSettings(Activity activity, int requestCode) {
        // The package URI selects this app's details page, and its result returns to the
        // activity's onActivityResult with requestCode.
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
    }

    static void answer(Context context, String[] permissions, OnPermission callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Permissions are split by their current state, keeping their order, so a duplicated name
        // appears twice.
        for (String p : permissions) {
            (granted(context, p) ? granted : denied).add(p);
        }
        callback.permissionResult(denied.isEmpty(), granted, denied);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static SharedPreferences prefs(Context context) {
        // One private preferences file holds a boolean per permission name, set true once it is
        // ignored.
        return context.getSharedPreferences("fenmetix_permission_ignored", Context.MODE_PRIVATE);
    }
}
