package com.weldevel.plugin;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity and the launcher.
 */
public class WeldevelPluginActivity extends UnityPlayerActivity {
}
