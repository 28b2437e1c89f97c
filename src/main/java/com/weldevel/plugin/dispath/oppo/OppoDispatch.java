package com.weldevel.plugin.dispath.oppo;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.CopyTaskByFile;
import com.weldevel.plugin.dispath.CopyTaskByResolver;

import org.json.JSONObject;

public class OppoDispatch {

    /**
     * Shared by the type 2 and type 3 calls. It stays empty until TryFindResourceAndCopy sets it
     * and is overwritten on each call.
     */
    private static String md5 = "";

	
		/**
	* @Description: 检查当前联运设备是否支持资源分发，支持时获取资源路径并异步拷贝到释放目录。
	 *
	 * @return: 0 拷贝任务已启动，-1 异常，-2 不支持分发，-3 资源路径为空
	 */
	public static int TryFindResourceAndCopy(Context context, String fileName, String inputMd5, String releaseDir) {
		md5 = inputMd5;
		try {
			if(!IsSupportDispatch(context))
			{
				UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-2###Oppo not support Dispatch");
				Log.e("OppoDispatch", "Oppo not support Dispatch");
				return -2;
			}
			
			String fromFileFullPath = GetResourcePath(context);
			
			// Null and empty are treated alike, since GetResourcePath returns an empty string when
			// the provider is absent or its call throws.
			if(fromFileFullPath == null || fromFileFullPath.equals(""))
			{
				UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-3###md5 is error, md5 = " + md5);
				Log.e("OppoDispatch", "OppoDispatch FindResourceAndCopy Fail, md5= " + md5);
				return -3;
			}

			ContentResolver contentResolver = context.getContentResolver();
			// This -1 is returned without any message to Unity, unlike the other failure codes.
			if (contentResolver == null){
				return -1;
			}

			// For example, SDK level 24 (N) takes the resolver-based copy, while level 23 takes
			// the direct file copy.
			if (GetAndroidSDKVersion() >= Build.VERSION_CODES.N){
				CopyTaskByResolver task = new CopyTaskByResolver(context,"AND0033");
				task.execute(fromFileFullPath, releaseDir, fileName, md5);
			} else {
				CopyTaskByFile task = new CopyTaskByFile(context,"AND0033");
				task.execute(fromFileFullPath, releaseDir, fileName, md5);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");
		}

		return -1;
	}

	/**
	 * The value is cached across calls, so once a reply sets it to true, a later query whose call
	 * throws or finds no client still returns true.
	 */
	private static boolean isSupportDispatch = false;

	/**
	* @Description: 判断当前机型的扩展包是否支持分发
	 *
	 * @return: boolean 返回值类型
	 */
	private static boolean IsSupportDispatch(Context context){
	    
		ContentProviderClient client = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			if (contentResolver == null){
				return isSupportDispatch;
			}

			client = contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://mk_ex"));
			if (client != null){
				JSONObject param = new JSONObject();
				param.put("type",1);
				Bundle ret = client.call("dispatchResource",param.toString(),null);
				// If the reply is null, this line throws, the exception is caught, and the cached
				// flag keeps its previous value.
				isSupportDispatch = ret.getBoolean("isSupportDispatch");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				// Closed in finally so the client is released whether the call returns normally or
				// throws.
				client.close();
			}
		}

		return isSupportDispatch;
    }
	
		/**
	* @Description: 当前机型的扩展包获取资源的磁盘路径，若不支持资源分发则该值为空
	 *
	 * @return: String 返回值类型
	 */
	private static String GetResourcePath(Context context){
		ContentProviderClient client = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			if (contentResolver == null){
				return "";
			}

			client = contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://mk_ex"));
			if (client == null){
				return "";
			}
			JSONObject param = new JSONObject();
			param.put("type",2);
			param.put("md5",md5);
			Bundle ret = client.call("dispatchResource",param.toString(),null);
			// This can be null when the reply has no resourcePath; the caller treats that the same
			// as empty.
			return ret.getString("resourcePath");
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (client != null){
				client.close();
			}
		}
		return "";
	}

	/**
	* @Description: 资源分发完成和断点续传逻辑完成后，需通过 notifyDispatch ，告知第三方资源分发结果（如果当前设备不支持资源分发，则不需要调用此接口），
				result：资源分发的情况，true为成功，false为断点续传 继续分发未完成，下载资源到SDCard
				md5：资源Md5，Md5和资源接入方后台需要分发下载的Md5一致，可以是多个。
				message：资源分发信息
	 *
	 * @return: void 返回值类型
	 */
	public static void NotifyDispatch(Context context, boolean bSuccess, String message)
	{
		ContentProviderClient client = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			if (contentResolver == null){
				return;
			}

			client = contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://mk_ex"));
			if (client == null){
				return;
			}
			JSONObject param = new JSONObject();
			param.put("type",3);
			param.put("md5",md5);
			// bSuccess is stored in the JSON as a boolean, and the provider's reply to this call
			// is ignored.
			param.put("result",bSuccess);
			param.put("message",message);
			client.call("dispatchResource",param.toString(),null);
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (client != null){
				client.close();
			}
		}
	}

	public static int GetAndroidSDKVersion() {
		// Stays 0 if reading SDK_INT throws, which sends TryFindResourceAndCopy down the pre-N
		// file copy branch.
		int version = 0;
		try {
			version = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
}
