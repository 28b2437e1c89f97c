/*
 * Gives a Unity game a native web view overlay and a few device helpers: a CPU temperature
 * reading, an app restart and a process kill. OpenWebview parses a semicolon-separated message
 * into the public fields, then posts to the main thread, where one WebViewPlugin is created on
 * first use, sized from the display metrics and pointed at url. The fields and the webView
 * reference are shared between calls, and CloseWebview clears webView so the next OpenWebview
 * builds a new view.
 */
package com.weldevel.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class WeldevelPlugin {

	public WebViewPlugin webView = null;
	public String url = "about:blank";
	public int top = 0;
	public int left = 0;
	public int bottom = 0;
	public int right = 0;
	/**
	 * load and color reach only the WebViewPlugin constructor, so new values matter only after
	 * CloseWebview has cleared the view; a message that omits them keeps the previous values.
	 */
	public boolean load = false;
	public int color = 0;

	public void OpenWebview(String msg) {
		Log.d("WeldevelPlugin", "OpenWebview :" + msg);
		// The expected form is url;top;left;bottom;right, with an optional sixth load field and
		// seventh color field, e.g. "about:blank;100;0;0;0;true". A non-integer field throws
		// NumberFormatException out of this method before anything is posted.
		String[] msg_split = msg.split(";");
		if (msg_split.length < 5) {
			Log.e("WeldevelPlugin", "OpenWebview args size is wrong:" + msg);
			return;
		}
		url = msg_split[0];
		top = Integer.parseInt(msg_split[1]);
		left = Integer.parseInt(msg_split[2]);
		bottom = Integer.parseInt(msg_split[3]);
		right = Integer.parseInt(msg_split[4]);

		if (msg_split.length >= 6) {
			load = Boolean.parseBoolean(msg_split[5]);
		}
		if (msg_split.length >= 7) {
			color = Integer.parseInt(msg_split[6]);
		}

		// Views must be created and changed on the main thread, and posts to the main looper run
		// in order, so an earlier open runs before a later close.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				DisplayMetrics displayMetrics = getDisplay();
				Log.d("WeldevelPlugin", "displayMetrics :_W_" + displayMetrics.widthPixels + "_H_" + displayMetrics.heightPixels);
				if(webView == null)
				{
					webView = new WebViewPlugin(UnityPlayer.currentActivity, load, color);
					UnityPlayer.currentActivity.getWindow().addContentView(webView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER_HORIZONTAL));
					webView.init(UnityPlayer.currentActivity, displayMetrics.widthPixels, displayMetrics.heightPixels);
				}
				// Width and height are the screen size minus the insets. On a 1080x1920 display
				// with top 100 and the others 0, the view gets 1080x1820 at offset (0,100).
				webView.setWebLayoutParams(left, top, right, bottom, displayMetrics.widthPixels - left - right, displayMetrics.heightPixels - top - bottom);
				webView.loadUrl(url);
				WebSetting();
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void WebSetting() {
		android.webkit.WebSettings wsetting = webView.getSettings();
		android.util.DisplayMetrics metrics = webView.getResources()
				.getDisplayMetrics();
		android.webkit.WebSettings.ZoomDensity mDensity = android.webkit.WebSettings.ZoomDensity.MEDIUM;
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			mDensity = android.webkit.WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			mDensity = android.webkit.WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			mDensity = android.webkit.WebSettings.ZoomDensity.CLOSE;
			break;
		}
		wsetting.setDefaultZoom(mDensity);
	}

	public static DisplayMetrics getDisplay() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) UnityPlayer.currentActivity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);

		// getRealMetrics includes system decorations such as the navigation bar. If the reflective
		// lookup or call throws, the smaller size from getMetrics is returned instead.
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		try {
			// Prefer the real size via reflection; fall back to the plain metrics if unavailable
			Class<?> displayClass = Class.forName("android.view.Display");
			Method mGetRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
			mGetRealMetrics.invoke(display, realDisplayMetrics);
			return realDisplayMetrics;
		} catch (Exception ex) {
			return displayMetrics;
		}
	}

	public void CloseWebview(String msg) {
		Log.d("WeldevelPlugin", "CloseWebview");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(webView != null)
				{
					webView.close();
					webView = null;
				}
			}
		});
	}

	public void Restart(String msg) {
		Log.d("WeldevelPlugin", "Restart");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts the app's own launch intent and then ends this process with System.exit
				// right after startActivity.
				Intent i = UnityPlayer.currentActivity.getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(UnityPlayer.currentActivity.getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UnityPlayer.currentActivity.startActivity(i);
				System.exit(0);
			}
		});
	}

	public String GetCpuTemp() {
		Log.d("WeldevelPlugin", "GetCpuTemp");
		String result = "Unknow";
		FileReader rd = null;
		BufferedReader br = null;
		try {
			File dir = new File("/sys/class/thermal/");
			// Counts the thermal_zoneN entries, then assumes they are numbered 0 to count-1. If
			// listFiles returns null, the resulting NullPointerException is swallowed and "Unknow"
			// is returned.
			int totalKind = dir
					.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							if (Pattern.matches("thermal_zone[0-9]+", pathname.getName())) {
								return true;
							}
							return false;
						}
					}).length;

			String sensorKind = "";
			for (int i = 0; i < totalKind; i++) {
				rd = new FileReader("/sys/class/thermal/thermal_zone" + i + "/type");
				br = new BufferedReader(rd);
				String line;
				if (null != (line = br.readLine())) {
					sensorKind = line;
				}
				br.close();
				rd = new FileReader("/sys/class/thermal/thermal_zone" + i + "/temp");
				br = new BufferedReader(rd);
				if (null != (line = br.readLine())) {
					// Each matching zone overwrites result, so the last zone whose type contains
					// cpu or tsens_tz_sensor wins. A cpu zone reporting 45000 gives "45.0".
					if (sensorKind.contains("cpu")) {
						long value = Long.parseLong(line);
						if (value < 0) {
							result = "Unknow";
						} else {
							float temp = (float)(value / 1000.0);
							result = temp + "";
						}
					} else if (sensorKind.contains("tsens_tz_sensor")) {
						long value = Long.parseLong(line);
						if (value < 0) {
							result = "Unknow";
						} else if (value > 100) {
							float temp = (float)(value / 10.0);
							result = temp + "";
						} else {
							result = value + "";
						}
					}
				}
				br.close();
			}
		} catch (Exception e) {
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (Exception e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public void KillProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
