/*
 * Tells the app market's game content provider when a resource dispatch begins and ends, and
 * copies the dispatched file into the game's release directory. TryFindResourceAndCopy stores the
 * context, sends a BEGIN action through submitResAction, then starts a CopyTaskByFile on the file
 * in the fixed download folder. NotifyDispatch later sends END, and NotifyDispatchOver reports a
 * numeric result through submitUpdateResult. Both submit helpers call the same provider URI under
 * different method names and read back returnCode, falling back to -1.
 */
package com.weldevel.plugin.dispath.huawei;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.CopyTaskByFile;
import com.weldevel.plugin.dispath.DispatchUtils;

public class HuaweiDispatch {

	private static  Context context;

	private static String packageName = "com.weldevel.gqdfzz.huawei";

	/**
	 * Built once when the class loads, so it keeps the packageName value it had at that point.
	 */
	private static String fromDir = "/Download/gameresource/"+ packageName +"/";
	/**
	 * 分发相关常量
	 */
	private static final String PROVIDER_METHOD_SUBMITRESACTION = "submitResAction";
	private static final String PROVIDER_METHOD_SUBMITUPDATERESULT = "submitUpdateResult";
	private static final String PROVIDER_URI = "content://com.huawei.appgallery.game.CONTENT_URI";
	private static final String PROVIDER_RESULT = "result";
	private static final String PROVIDER_RETURN_CODE = "returnCode";
	/**
	 * Both submit helpers return this when the context is null, the provider call throws, or the
	 * reply bundle is null.
	 */
	private static final int DEFAULT_VALUE = -1;
	/**
	 * 通知应用市场分发开始，并异步拷贝已分发的资源文件到释放目录。
	 *
	 * @return: 0 表示拷贝任务已启动，-1 表示发生异常
	 */
	 public static int TryFindResourceAndCopy(Context cnt, String fileName, String md5, String releaseDir) {

		try {
		context = cnt;

			// Source is the SD root plus "/Download/gameresource/com.weldevel.gqdfzz.huawei/" plus
			// fileName.
			String fromFileFullPath = DispatchUtils.getSDPath() + fromDir + fileName;
			// The BEGIN result is only logged, so the copy still starts when the provider is
			// missing or answers -1.
			int res = submitResAction(context, "BEGIN");
			Log.d("YSS", "Huawei TryFindResourceAndCopy start: " + res);
			CopyTaskByFile task = new CopyTaskByFile(context,"AND0013");
			task.execute(fromFileFullPath, releaseDir, fileName, md5);
			// 0 only means the copy task was started, not that the copy succeeded.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Unity gets this message only when an exception is thrown here; the caller also gets
			// -1 below.
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");
		}

		return -1;
	}


	public static void NotifyDispatch(Context context, boolean bSuccess, String md5) {
		int res = submitResAction(context, "END");
		Log.d("YSS", "Huawei TryFindResourceAndCopy end: " + res);
	}
	/**
	 * 校验并调用分发拷贝SDK接口
	 *
	 * @param context
	 * @param mediaId
	 */
	private static int submitResAction(Context context, String mediaId) {
		int returnCode = DEFAULT_VALUE;
		if(context == null) {
			return returnCode;
		}
		
		try {
			ContentResolver resolver = context.getContentResolver();
			Bundle bundle = new Bundle();
			bundle.putString(PROVIDER_RESULT, mediaId);
			Uri url = Uri.parse(PROVIDER_URI);
			Bundle rtn = resolver.call(url, PROVIDER_METHOD_SUBMITRESACTION, null, bundle);
			if (rtn != null) {
				// getInt yields 0 when the reply has no returnCode key.
				returnCode = rtn.getInt(PROVIDER_RETURN_CODE);
			}
		} catch (IllegalArgumentException ex) {
			Log.w("submitResAction", "submitUpdateResult IllegalArgumentException!");
		} catch (Exception ex) {
			Log.w("submitResAction", "submitUpdateResult exception!");
		}
		
		return returnCode;
	}
	
	
	private static int submitUpdateResult(Context context, int errorCode) {
		int returnCode = DEFAULT_VALUE;
		if(context == null) {
			return returnCode;
		}
		
		try {
			ContentResolver resolver = context.getContentResolver();
			Bundle bundle = new Bundle();
			// The same result key carries an int here, while submitResAction puts a string under
			// it.
			bundle.putInt(PROVIDER_RESULT, errorCode);
			Uri url = Uri.parse(PROVIDER_URI);
			Bundle rtn = resolver.call(url, PROVIDER_METHOD_SUBMITUPDATERESULT, null, bundle);
			if (rtn != null) {
				returnCode = rtn.getInt(PROVIDER_RETURN_CODE);
			}
		} catch (IllegalArgumentException ex) {
			Log.w("submitUpdateResult", "submitUpdateResult IllegalArgumentException");
		} catch (Exception ex) {
			Log.w("submitUpdateResult", "submitUpdateResult exception");
		}
		
		return returnCode;
	}
	

	public static void NotifyDispatchOver(Context context, boolean bSuccess ){
		// Success is sent as 0 and failure as 1, so NotifyDispatchOver(ctx, false) submits
		// errorCode 1.
		int ret = submitUpdateResult(context, bSuccess ? 0 : 1);
		Log.d("YSS", "Huawei NotifyDispatchOver : " + ret);
	}
}
