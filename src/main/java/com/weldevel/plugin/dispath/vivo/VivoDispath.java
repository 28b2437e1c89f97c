/*
 * Copies a dispatched file from a fixed folder under the SD path into the release directory, and
 * after a successful outcome deletes that folder. NotifyDispatchOver deletes files directly and
 * hands subfolders to the recursive TryDeleteFiles.
 */
package com.weldevel.plugin.dispath.vivo;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.CopyTaskByFile;
import com.weldevel.plugin.dispath.DispatchUtils;

import java.io.File;

public class VivoDispath {


	private static String packageName = "com.weldevel.guiqi.vivo";

	private static String fromDir = "/Download/game_res/"+ packageName +"/";

	/**
	 * Holds the last source path built. The deletion step does not read it and rebuilds the folder
	 * path from fromDir instead.
	 */
	private static String fromFilePath = "";

	private static Context context;

	public static int TryFindResourceAndCopy(Context context, String fileName, String md5, String releaseDir) {

		try {

			VivoDispath.context = context;

			fromFilePath = DispatchUtils.getSDPath() + fromDir + fileName;

			CopyTaskByFile task = new CopyTaskByFile(context,"AND0041");
			task.execute(fromFilePath, releaseDir, fileName, md5);

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");
		}

		return -1;

	}

	
	/**
	 * Only on success is the whole Download/game_res/com.weldevel.guiqi.vivo folder removed. On
	 * failure nothing is deleted.
	 */
	public static void NotifyDispatchOver(Context context, boolean bSuccess){

		if(bSuccess){
			try {
				File updateFile = new File(DispatchUtils.getSDPath() + "/" + fromDir);
				if (updateFile != null &&updateFile.exists()) {
					if (updateFile.isDirectory()) {
						File[] files = updateFile.listFiles();
						for(File f : files){
							if(f.isFile()){
								f.delete();
							}else if(f.isDirectory()){
								TryDeleteFiles(f);
							}
						}
						// The folder itself is removed last, because File.delete only removes an
						// empty directory.
						updateFile.delete();
					}
				}
			}catch(Exception e){}
		}

	}

	private static void TryDeleteFiles(File dir){
		// Recurses depth-first, so nested folders are emptied by deeper calls before each parent
		// is deleted.
		if (dir != null &&dir.exists()&&dir.isDirectory()) {
			File[] files = dir.listFiles();
			for(File f : files){
				if(f.isFile()){
					f.delete();
				}else if(f.isDirectory()){
					TryDeleteFiles(f);
				}
			}
			dir.delete();
		}
	}

}
