/*
 * Drives WeldevelPlugin's Unity-facing calls against a launched WeldevelPluginActivity under
 * Robolectric. The calls covered are opening a webview from a semicolon-separated spec and closing
 * it, rejecting a short spec, restart and process kill, and the CPU temperature text. Calls whose
 * effect is posted are followed by idling the main looper before anything is checked. Calls that
 * end the process run inside exitStatusOf, which turns System.exit into a returned status.
 */
package com.weldevel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeldevelPluginTest {
    /**
     * Building the activity with setup() makes it UnityPlayer.currentActivity (see
     * WeldevelPluginActivityTest), and the tests look for the webview and started intents on it.
     */
    private final Activity game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
    private final WeldevelPlugin plugin = new WeldevelPlugin();

    @Test
    public void openWebviewLaysThePageOverTheGameAndCloseWebviewRemovesIt() {
        // The spec is url;top;left;bottom;right, as the asserted margins show. With top 10, left
        // 20, bottom 30 and right 40, the width is the screen width less 20+40 and the height is
        // the screen height less 10+30.
        plugin.OpenWebview("http://127.0.0.1/notice;10;20;30;40");
        // The webview shows up only after queued main-thread work runs, so the looper is idled
        // first.
        ShadowLooper.idleMainLooper();
        WebViewPlugin web = plugin.webView;
        assertSame(game.findViewById(android.R.id.content), web.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) web.getLayoutParams();
        DisplayMetrics screen = WeldevelPlugin.getDisplay();
        assertEquals(Arrays.asList(20, 10, 40, 30, screen.widthPixels - 60, screen.heightPixels - 40),
                Arrays.asList(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin, p.width, p.height));

        plugin.CloseWebview("");
        ShadowLooper.idleMainLooper();
        assertNull(plugin.webView);
        assertNull(web.getParent());
    }

    @Test
    public void openWebviewWithFewerThanFiveFieldsDoesNothing() {
        // Four fields, one short of the five a spec needs, leave webView null even after the
        // looper runs.
        plugin.OpenWebview("http://127.0.0.1/notice;10;20;30");
        ShadowLooper.idleMainLooper();
        assertNull(plugin.webView);
    }

    @Test
    public void restartLaunchesTheGameAgainAndBothEndTheProcess() {
        // A status of 0 shows Restart called System.exit(0), and the restart intent was started
        // before that exit.
        assertEquals(0, exitStatusOf(() -> plugin.Restart("")));
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(WeldevelPluginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // KillProcess must end the process with status 0 as well.
        assertEquals(0, exitStatusOf(plugin::KillProcess));
    }

    @Test
    public void getCpuTempIsUnknownOrDegrees() {
        String t = plugin.GetCpuTemp();
        // The text is passed as the failure message. A value other than the literal "Unknow" must
        // parse as a non-negative float.
        assertTrue(t, t.equals("Unknow") || Float.parseFloat(t) >= 0);
    }

    /** runs r and returns the status it asked System.exit for, keeping the JVM alive */
    private static int exitStatusOf(Runnable r) {
        // The array lets the anonymous manager write the status back. The -1 default is returned
        // when r never calls System.exit.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // The empty permission check lets the code install this manager and later remove it
            // again.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int s) {
                status[0] = s;
                // Throwing stops the exit, so the JVM running the tests stays alive.
                throw new SecurityException("exit");
            }
        });
        try {
            r.run();
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager in finally keeps later tests able to exit normally.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
