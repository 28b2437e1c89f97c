package com.fenmetix.supersdk;

import com.fenmetix.libsupersdk.util.LogUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Sends a plugin's answer to the game's Unity object.
 */
public class SuperSDKMessager {

    /**
     * @param type the kind of message (3: a plugin's answer), only logged
     */
    public static void sendMessage(int type, String unityObj, String method, String msg) {
        LogUtil.d("to Unity (" + type + "): " + unityObj + "." + method + "(" + msg + ")");
        UnityPlayer.UnitySendMessage(unityObj, method, msg);
    }
}
