/*
 * Starts the launcher activity under Robolectric and checks two things its start must leave
 * behind: an SDKApplication as the app's Application, and the activity itself as
 * UnityPlayer.currentActivity.
 */
package com.weldevel.plugin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenmetix.libsupersdk.SDKApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeldevelPluginActivityTest {
    @Test
    public void appStartsAndTheLauncherBecomesUnitysCurrentActivity() {
        // setup() runs create, start and resume, so onCreate has finished before the checks.
        WeldevelPluginActivity activity = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof SDKApplication);
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
