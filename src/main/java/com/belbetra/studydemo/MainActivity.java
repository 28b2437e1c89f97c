/*
 * A static bridge lets Unity code drive a bound download service and read its progress. SetUp
 * stores the context, builds an Intent for DownloadTest and binds to it asynchronously. When the
 * connection arrives, the service instance is kept in downloadTest and Unity is notified. The
 * setting methods only write static fields on Tools. The download and query methods forward to the
 * service once it is bound; until then, the task calls do nothing and the getters return 0.
 */
package com.belbetra.studydemo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MainActivity
{
	/**
	 * The fields are volatile because onServiceConnected writes them on the connection callback,
	 * and Unity may read them from another thread; volatile makes those writes visible there.
	 */
	static volatile Context _context;
	static volatile Intent _intent;
	static volatile DownloadTest downloadTest;
	
	static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// The cast requires the service's onBind to return a DownloadTest.BinderInner; any
        	// other IBinder throws ClassCastException here.
        	downloadTest = ((DownloadTest.BinderInner) service).getService();
        	downloadTest.SetContent(_context, _intent, conn);
            // Tells Unity that the service is ready, so Unity should not start downloads before
            // this message arrives.
            UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "SetUpServiceSucceed", "");
        }
    };

	public static void SetUp(Context context)
	{
		_context = context;
		_intent = new Intent(context, DownloadTest.class);
		// BIND_AUTO_CREATE starts the service if it is not running. The bind completes later, so
		// downloadTest is still null when this method returns.
		context.bindService(_intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	public static void PauseThread()
	{
		// Only a shared flag changes here; the service is not called, so this works even before
		// binding.
		Tools._isPause = true;
		Log.d("DOWNLOAD_SETTING", "暂停线程PauseThread");
	}
	
	public static void ResumThread()
	{
		Tools._isPause = false;
		Log.d("DOWNLOAD_SETTING", "运行线程ResumThread");
	}
	
	public static void SetLimitSpeed(boolean isLimitSpeed)
	{
		Tools._isLimitSpeed = isLimitSpeed;
		if (isLimitSpeed)
		{
			Log.d("DOWNLOAD_SETTING", "启用限速SetLimitSpeed");
		}
		else
		{
			Log.d("DOWNLOAD_SETTING", "关闭限速SetLimitSpeed");
		}
	}
	
	public static void SetDownloadUrlFolder(String strUrlFolder)
	{
		Tools._strServerRootPath = strUrlFolder;
		Log.d("DOWNLOAD_SETTING", "设置服务器下载根目录:" + strUrlFolder);
	}
	
	public static void SetDownloadTargetFoler(String strTargetFolder)
	{
		Tools._strSaveRootPath = strTargetFolder;
		Log.d("DOWNLOAD_SETTING", "设置本地存储根目录:" + strTargetFolder);
	}
	
	public static void SetCouldAutoLoadWithMobileNet(boolean isCouldAutoLoadWithMobileNet)
	{
		Tools._isAllowLoadWithMobileNet = isCouldAutoLoadWithMobileNet;
		if (isCouldAutoLoadWithMobileNet)
		{
			Log.d("DOWNLOAD_SETTING", "允许移动流量下载游戏");
		}
		else
		{
			Log.d("DOWNLOAD_SETTING", "不允许移动流量下载游戏");
		}
	}
	
	public static void BeginDownloadFileList(String strInfo, long nRecord)
	{
		// Before onServiceConnected has run, the request is dropped without any error or log.
		if(downloadTest != null)
		{
			downloadTest.BeginDownloadFileList(strInfo, nRecord);
		}
	}
	
	public static void AddDownloadTask(String strContent, boolean isFirstDownload)
	{
		if(downloadTest != null)
		{
			if (isFirstDownload)
			{
				Log.d("DOWNLOAD_SETTING", "前置追加新文件下载：" + strContent);
			}
			else
			{
				Log.d("DOWNLOAD_SETTING", "后置追加新文件下载：" + strContent);
			}
			downloadTest.AddDownloadTask(strContent, isFirstDownload);
		}
	}
	
	public static void CancelLoad()
	{
		if(downloadTest != null)
		{
			Log.d("DOWNLOAD_SETTING", "取消下载CancelLoad");
			downloadTest.CancelLoad();
		}
	}
	
	public static long GetLoadedSize()
	{
		// This returns 0 both before binding and when the service reports nothing loaded, so
		// callers cannot tell the two cases apart.
		if(downloadTest != null)
		{
			return downloadTest.GetLoadedSize();
		}
		else
		{
			return 0;
		}
	}
	
	public static long GetLoadingSize()
	{
		if(downloadTest != null)
		{
			return downloadTest.GetLoadingSize();
		}
		else
		{
			return 0;
		}
	}
	
	public static long GetLoadingSpeed()
	{
		if(downloadTest != null)
		{
			return downloadTest.GetLoadingSpeed();
		}
		else
		{
			return 0;
		}
	}
	
	public static float GetTotalLoadedProgress()
	{
		if(downloadTest != null)
		{
			return downloadTest.GetTotalLoadedProgress();
		}
		else
		{
			return 0;
		}
	}
}
