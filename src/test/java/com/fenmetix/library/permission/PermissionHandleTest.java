/*
 * Robolectric tests of PermissionHandle asking for the camera permission, with each OnPermission
 * answer kept in order as a string so that a test compares the whole list at once. When a request
 * must ask the user, it starts PermissionActivity, and asking() builds that activity from the
 * started intent. click() presses a button of the latest dialog and lets the main looper run so
 * the answer can arrive.
 */
package com.fenmetix.library.permission;

import static com.fenmetix.libsupersdk.SuperSDKTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHandleTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Activity any = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();
    /**
     * Each answer reads "all granted denied"; for example, a refused camera gives "false []
     * [android.permission.CAMERA]".
     */
    private final OnPermission callback = (all, granted, denied) -> answers.add(all + " " + granted + " " + denied);

    private PermissionActivity asking() {
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(any).getNextStartedActivity()).setup().get();
    }

    private static void click(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The condition already holds, so await skips its loop and idles the main looper once,
        // which runs what the click posted.
        await(() -> true);
    }

    @Test
    public void grantedOrIgnoredPermissionsAnswerAtOnce() {
        PermissionHandle.prepare().permission(CAMERA).explain("t", "c").request(any, callback);
        // This first request only starts PermissionActivity and is never answered in this test, so
        // the expected list holds only the two answers that follow.
        assertNotNull(shadowOf(any).getNextStartedActivity());
        // Once the permission is marked as ignored, the next request answers denied at once
        // without starting PermissionActivity.
        PermissionHandle.ignorePermissionRequest(any, new String[]{CAMERA});
        PermissionHandle.with(any).permission(CAMERA).explain("t", "c").request(callback);
        assertNull(shadowOf(any).getNextStartedActivity());
        shadowOf(any.getApplication()).grantPermissions(CAMERA);
        PermissionHandle.with(any).permission(CAMERA).request(callback);
        assertEquals("[false [] [android.permission.CAMERA], true [android.permission.CAMERA] []]", answers.toString());
    }

    @Test
    public void explainCancelledOrDeniedForGoodAfterTheSettingsPageStillAnswers() throws Exception {
        PermissionHandle.with(any).permission(CAMERA).explain("t", "c").request(callback);
        asking();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[false [] [android.permission.CAMERA]]", answers.toString());

        PermissionHandle.with(any).permission(CAMERA).explain("t", "c").forwardSetting("go", "settings").request(callback);
        PermissionActivity asking = asking();
        click(AlertDialog.BUTTON_POSITIVE);
        // A denial with request code 1, after the explain dialog was confirmed, brings up the
        // forwardSetting dialog titled "go".
        asking.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("go", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(asking).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + any.getPackageName(),
                settings.getAction() + " " + settings.getData());
        assertEquals(1, answers.size());
        // The answer comes only when the settings page returns, even with RESULT_CANCELED, so the
        // count goes from 1 to 2 only here.
        shadowOf(asking).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
    }
}
