/*
 * Turns a received broadcast into an activity launch: the same intent is redirected to
 * WeldevelPluginActivity, with flags that reuse an instance already on top, and any failure is
 * logged.
 */
package com.belbetra.studydemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // NEW_TASK is required because the receiver's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(context, "com.weldevel.plugin.WeldevelPluginActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String szErr = e.toString();
            Log.e("GOTO_GAME_MAIN_ERROR", szErr);
        }
    }
}
