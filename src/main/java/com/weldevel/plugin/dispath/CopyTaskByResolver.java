/*
 * Copies content addressed by a URI string, read through the ContentResolver, into a file in a
 * target directory on a background thread. doInBackground sets the path fields and returns 0 or
 * -1. onPostExecute then runs on the main thread and turns that code into a dispatch report
 * through DispatchUtils.NotifyDispatchResult.
 */
package com.weldevel.plugin.dispath;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyTaskByResolver extends AsyncTask<String, Integer, Integer> {
	private String channel = "";
	private String fromFile = "";
	private String toFile = "";
	private String resName = "";
	private String md5 = "";
	private ContentResolver contentResolver;
	private Context context;

	public CopyTaskByResolver(Context context, String dispatchChannel) {
		this.context = context;
		this.channel = dispatchChannel;
		this.contentResolver = context.getContentResolver();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Every failure returns -1. Any params count other than four skips the copy and returns 0.
		Integer result = 0;
		try {
			if (params.length == 4) {
				fromFile = params[0];
				String toDir = params[1];
				resName = params[2];
				md5 = params[3];
				toFile = toDir + "/" + resName;

				// fromFile is parsed as a URI, so it must be in a form that openInputStream
				// accepts.
				Uri uri = Uri.parse(fromFile);
				ContentResolver resolver = context.getContentResolver();
				// A null resolver reports -1 without creating the target file.
				if (resolver == null) {
					result = -1;
					return result;
				}
				// The target is opened after the source, so if openInputStream throws, the target
				// file is neither created nor truncated.
				try (InputStream inputStream = resolver.openInputStream(uri);
					 OutputStream outputStream = new FileOutputStream(toFile)) {
					byte[] line = new byte[1024];
					int read = 0;
					while ((read = inputStream.read(line)) > 0) {
						outputStream.write(line, 0, read);
					}
				} catch (Exception e) {
					Log.e("CopyTaskByFile Exception  fromFile = ", fromFile);
					Log.e("CopyTaskByFile Exception  toFile = ", toFile);
					Log.e("Exception", e.toString());
					e.printStackTrace();
					result = -1;
					return result;
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.i("CopyTaskByResolver Progress", progress.toString());
	}

	@Override
	protected void onPostExecute(Integer result) {
		boolean isSuccess = false;
		String message = "CopyTaskByResolver fail ";
		if (result != null) {
			if (result == 0) {
				isSuccess = true;
				// Unlike in CopyTaskByFile, the success message carries no target path, so the
				// report is "0###CopyTaskByResolver success ".
				message = "CopyTaskByResolver success ";
				Log.i("CopyTaskByResolver success ", result.toString());
			} else {
				Log.e("CopyTaskByResolver fail ", result.toString());
				message = "CopyTaskByResolver fail ";
			}
		} else {
			Log.e("CopyTaskByResolver Exception", result.toString());
			message = "CopyTaskByResolver Exception";
		}
		DispatchUtils.NotifyDispatchResult(context, channel, isSuccess, message, result + "###" + message);
	}

}
