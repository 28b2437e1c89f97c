/*
 * Copies a resource file from a fixed per-package folder under the SD path to a caller-given
 * target path by starting a CopyTaskByFile task, and reports exceptions thrown while starting it
 * to Unity. NotifyDispatch later removes that whole folder, so it belongs after copying is done.
 */
package com.weldevel.plugin.dispath.xiaomi;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.CopyTaskByFile;
import com.weldevel.plugin.dispath.DispatchUtils;

import java.io.File;

public class XiaomiDispath {

	private static String packageName = "com.weldevel.gqdfzz.mi";
	private static String fromDir = "/Download/gameresource/"+packageName+"/";
	private static Context context;
	/**
	 * Returns 0 when building and starting the task throws nothing, and -1 after notifying Unity
	 * otherwise; the copy's own outcome is not part of this value.
	 */
	public static int TryFindResourceAndCopy(Context mcontext , String fromName , String md5 , String targetPath) {
		try {
			context = mcontext;
			String from = DispatchUtils.getSDPath() + fromDir + fromName;
			CopyTaskByFile copy = new CopyTaskByFile(context, "AND0043");
			copy.execute(from, targetPath, fromName, md5);
		} catch (Exception ex) {
			ex.printStackTrace();
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");
			return -1;
		}
		return 0;
	}

	public static void NotifyDispatch(Context ctx, boolean result, String message) {
		String path = DispatchUtils.getSDPath() + "/"+fromDir;
		File file = new File(path);
		if(file.exists()&&file.isDirectory()){
			TryDeleteFiles(file);
		}
		
	}
	
	// Recursively deletes the directory's files and subdirectories, then the directory itself
	private static void TryDeleteFiles(File file)
	{
		if(file == null)
		{
			return;
		}
		
		if(!file.exists() || !file.isDirectory())
		{
			return;
		}
		
		File[] fileArr = file.listFiles();
		for(File subFile: fileArr)
		{
			if(subFile.isFile())
			{
				subFile.delete();
			}
			else if(subFile.isDirectory())
			{
				TryDeleteFiles(subFile);
			}
		}
		// Deleted last because File.delete only removes an empty directory.
		file.delete();
	}
}
