package com.weldevel.plugin;

import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeldevelPluginActivityTest {
    @Test
    public void launcherBecomesUnitysCurrentActivity() {
        WeldevelPluginActivity activity = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
