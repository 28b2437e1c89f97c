/*
 * Routes resource-copy requests and result notices by distribution channel code to the matching
 * per-channel dispatch class, and forwards copy results to Unity. TryFindResourceAndCopy picks the
 * channel handler. The copy tasks later call NotifyDispatchResult, which notifies the channel and
 * then sends the result string to the Unity object PlatformSDKCallBack. NotifyDispatchOver reaches
 * only the AND0013 handler.
 */
package com.weldevel.plugin.dispath;

import android.content.Context;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.huawei.HuaweiDispatch;
import com.weldevel.plugin.dispath.oppo.OppoDispatch;
import com.weldevel.plugin.dispath.vivo.VivoDispath;
import com.weldevel.plugin.dispath.xiaomi.XiaomiDispath;

import java.io.File;

public class DispatchUtils {
	public static final String HUAWEI = "AND0013";
	public static final String VIVO = "AND0041";
	public static final String XIAOMI = "AND0043";
	public static final String OPPO = "AND0033";

	public static int TryFindResourceAndCopy(
			Context context ,
			String dispatchChannel,
			String fileName,
			String md5,
			String releaseDir) {
		// The case labels repeat the constant values, and a null channel throws
		// NullPointerException here. The return value is always 0, so a failure shows only through
		// the notification.
		switch (dispatchChannel) {
			case "AND0013":
				HuaweiDispatch.TryFindResourceAndCopy(context, fileName, md5, releaseDir);
				break;
			case "AND0041":
				VivoDispath.TryFindResourceAndCopy(context, fileName, md5, releaseDir);
				break;
			case "AND0043":
				XiaomiDispath.TryFindResourceAndCopy(context, fileName, md5, releaseDir);
				break;
			case "AND0033":
				OppoDispatch.TryFindResourceAndCopy(context, fileName, md5, releaseDir);
				break;
			default:
				// An unknown channel reports failure at once with "-1###channel Error".
				NotifyDispatchResult(context, dispatchChannel, false, "channel Error", "-1###channel Error");
				break;
		}
		return 0;
	}

	public static void NotifyDispatchResult(
			Context context,
			String dispatchChannel,
			boolean isSuccess,
			String message,
			String distributeResult) {
		try {
			int channel = -1;
			// Maps the code to 3, 2, 1 or 0; any other code stays -1, and then no channel is told.
			// Exceptions from the channel calls, including a null code, are caught, so the Unity
			// message below is still sent.
			switch (dispatchChannel) {
				case "AND0013":
					channel = 3;
					break;
				case "AND0041":
					channel = 2;
					break;
				case "AND0043":
					channel = 1;
					break;
				case "AND0033":
					channel = 0;
					break;
			}

			switch (channel) {
				case 0:
					OppoDispatch.NotifyDispatch(context, isSuccess, message);
					break;
				case 1:
					XiaomiDispath.NotifyDispatch(context, isSuccess, message);
					break;
				case 2:
					// This channel's handler gets only isSuccess; the message is not passed on.
					VivoDispath.NotifyDispatchOver(context, isSuccess);
					break;
				case 3:
					HuaweiDispatch.NotifyDispatch(context, isSuccess, message);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", distributeResult);
	}

	public static void NotifyDispatchOver(
			Context context,
			String dispatchChannel,
			boolean isSuccess) {
		try {
			int channel = -1;
			switch (dispatchChannel) {
				case "AND0013":
					channel = 3;
					break;
				case "AND0041":
					channel = 2;
					break;
				case "AND0043":
					channel = 1;
					break;
				case "AND0033":
					channel = 0;
					break;
			}
			switch (channel) {
				case 3:
					HuaweiDispatch.NotifyDispatchOver(context, isSuccess);
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Returns "" when external storage is not mounted.
		if (sdDir == null) {
			return "";
		}
		return sdDir.toString();
	}
}
