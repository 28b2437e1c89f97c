// Stand-in for the Unity engine's UnityPlayer (the engine is a host that is not rebuilt here): only the members
// the project calls. UnitySendMessage records and prints each message the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** every message sent to Unity, as "object.method(message)" */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("Unity <- " + line);
    }
}
