package com.weldevel.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.fenmetix.libopensdk.event.ActivityResultEvent;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.CreateEvent;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.sdk.SuperContainer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity and the launcher. It hands itself to SuperSDK, lets SuperContainer create the SuperSDK
 * plugins (here, on the main thread) and tells them it is there (CreateEvent). It hands its activity results
 * (the OpenSDK login, pay and user-center pages') to OpenSDK.
 */
public class WeldevelPluginActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.getInstance().setActivity(this);
        SuperContainer.instance().createPlugins(this);
        BusProvider.getInstance().post(new CreateEvent(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultEvent event = new ActivityResultEvent(requestCode, resultCode, data);
        event.setContext(this);
        com.fenmetix.libopensdk.bus.BusProvider.getInstance().post(event);
    }
}
