package com.fenmetix.libsupersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenmetix.library.permission.PermissionActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.weldevel.plugin.WeldevelPluginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the SuperSDK tests and the example: a listener that records, waiting for worker threads, the user's
 * part in permission requests, choosing the channel.
 */
public class SuperSDKTesting {
    public static class Rec implements ISDKListener {
        public final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess(int type, Object data) {
            got.add("ok " + type + (data == null ? "" : " " + data));
        }

        @Override
        public void onFail(int type, ErrorInfo error) {
            got.add("fail " + type + " " + error.getCode());
        }

        public String last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    /** runs the main looper until cond holds (at most 10 s) */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** what Android does when the app's process starts: create the app's providers (here Firebase's) */
    public static void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.weldevel.act.dmc.global.firebaseinitprovider");
    }

    /**
     * The user's part in the permission request that activity started: reads the explain dialog, confirms it and
     * grants or denies. Returns the explain dialog's title.
     */
    public static String permissionAsked(Activity from, boolean grant) throws InterruptedException {
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            shadowOf(from.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(1, asked, results);
        return shadowOf(explain).getTitle() + " " + Arrays.toString(asked);
    }

    /** the SDK id setting (manifest meta-data SUPERSDK_SDK_ID) */
    public static void sdkId(WeldevelPluginActivity game, String id) {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("SUPERSDK_SDK_ID", id);
    }
}
