/*
 * Copies one file from a filesystem path into a target directory on a background thread. It then
 * reports the outcome through DispatchUtils.NotifyDispatchResult on the main thread.
 * doInBackground fills the path fields and returns a status code, and onPostExecute reads toFile
 * and that code to build the report.
 */
package com.weldevel.plugin.dispath;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyTaskByFile extends AsyncTask<String, Integer, Integer> {
	private String channel = "";
	private String fromFile = "";
	private String toFile = "";
	private String resName = "";
	private String md5 = "";
	private String fromFileMd5;
	private ContentResolver contentResolver;
	private Context context;

	public CopyTaskByFile(Context context, String dispatchChannel) {
		this.context = context;
		this.channel = dispatchChannel;
		this.contentResolver = context.getContentResolver();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Codes are 0 for success, 101 for a missing source, 104 for an open or copy failure and
		// 105 for any other exception. Any params count other than four skips the copy and still
		// yields 0.
		Integer result = 0;
		try {
			if (params.length == 4) {
				fromFile = params[0];
				String toDir = params[1];
				resName = params[2];
				md5 = params[3];
				// E.g. toDir "/data/res" and resName "a.pak" give "/data/res/a.pak". An existing
				// file there is truncated and overwritten.
				toFile = toDir + "/" + resName;

				File fromFileInfo = new File(fromFile);

				if (!fromFileInfo.exists()) {
					result = 101;
					Log.e("CopyTaskByFile fail  fromFile = ", fromFile);
					return result;
				}

				try (InputStream inputStream = new FileInputStream(fromFileInfo);
					 OutputStream outputStream = new FileOutputStream(toFile)) {
					byte[] line = new byte[1024];
					int read = 0;
					// read returns -1 at end of stream, which ends the loop; try-with-resources
					// closes both streams.
					while ((read = inputStream.read(line)) > 0) {
						outputStream.write(line, 0, read);
					}
				} catch (Exception e) {
					Log.e("CopyTaskByFile Exception  fromFile = ", fromFile);
					Log.e("CopyTaskByFile Exception  toFile = ", toFile);
					Log.e("Exception", e.toString());
					e.printStackTrace();
					result = 104;
					return result;
				}
			}
		} catch (Exception e){
			Log.e("Exception", e.toString());
			e.printStackTrace();
			result = 105;
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.i("CopyTaskByFile progress", progress.toString());
	}

	@Override
	protected void onPostExecute(Integer result) {
		boolean isSuccess = false;
		String message = "CopyTaskByFile fail ";
		if (result != null) {
			if (result == 0) {
				isSuccess = true;
				message = "CopyTaskByFile success " + toFile;
				Log.i("CopyTaskByFile success ", result.toString());
			}
			else {
				Log.e("CopyTaskByFile fail ", result.toString());
			}
		} else {
			Log.e("CopyTaskByFile Exception", result.toString());
			message = "CopyTaskByFile Exception ";
		}
		// The last argument has the form code###message, e.g. "101###CopyTaskByFile fail ".
		DispatchUtils.NotifyDispatchResult(context, channel, isSuccess, message, result + "###" + message);
	}
}
