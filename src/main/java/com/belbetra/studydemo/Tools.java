package com.belbetra.studydemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

/**
 * Download settings shared by the Unity thread, the main thread and the download threads, and small helpers.
 */
public class Tools {
    public static volatile boolean _isPause = false;
    public static volatile boolean _isLimitSpeed = false;
    public static volatile String _strServerRootPath = "";
    public static volatile String _strSaveRootPath = "";
    public static volatile boolean _isAllowLoadWithMobileNet = true;
    public static volatile boolean _isAllowSendBrokenNetWorkError = true;

    /** Paused by the game, or on a mobile network while loading over it is not allowed. */
    public static boolean isPause(Context context) {
        if (_isPause) {
            return true;
        }
        if (_isAllowLoadWithMobileNet) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Creates the parent folders of a file path. */
    public static void CreateDir(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static void SendMessage(Handler handler, EmNotifyMsg msgType, Object obj) {
        Message msg = handler.obtainMessage(msgType.ordinal(), obj);
        handler.sendMessage(msg);
    }

    public static class DownloadFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DownloadFinishedReceiver", "received " + intent.getAction());
        }
    }
}
