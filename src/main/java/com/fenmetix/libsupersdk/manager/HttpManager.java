/*
 * Builds SuperSDK server URLs and sends every request through get, which turns the HttpTask body
 * into a string map wrapped in AResData. A non-zero code, a body that is not JSON or lacks code or
 * data, and a failed request all end in the same null data, so callers cannot tell these cases
 * apart.
 */
package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.net.Uri;

import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.manager.i.IHttpListener;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.util.HttpTask;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Requests to the SuperSDK server (DataManager.getSdkReqUrl). Each answers {"code":0,"data":{...}}; the
 * listener always hears back, with null data when the request or the answer failed.
 */
public class HttpManager {

    /**
     * The store-review ("submit") config of this app channel and version, e.g. sdk_log_switch.
     */
    public static void getSubmitConfig(IInfoListener listener) {
        // Precondition: DataManager must already hold the activity, because it is dereferenced
        // below to look up the version.
        Activity activity = DataManager.getInstance().getActivity();
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // If the version lookup fails, the request still goes out with an empty version
            // parameter.
            version = "";
        }
        get(Uri.parse(DataManager.getInstance().getSdkReqUrl() + "/supersdk/submit_config").buildUpon()
                .appendQueryParameter("app_channel_id", DataManager.getInstance().getAppChannelId())
                .appendQueryParameter("version", version).toString(), listener);
    }

    public static void get(String url, final IInfoListener listener) {
        new HttpTask(DataManager.getInstance().getActivity()).doGet(url, new IHttpListener() {
            @Override
            public void onResponse(String body) {
                Map<String, String> data = null;
                if (body != null) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // getInt throws when code is missing or not numeric; the catch below then
                        // logs the body and leaves data null.
                        if (json.getInt("code") == 0) {
                            // For example, {"code":0,"data":{"sdk_log_switch":1}} gives the map
                            // sdk_log_switch -> "1"; a data value that is not an object throws and
                            // is caught.
                            data = JSONUtil.getMapFromJSONObj(json.getJSONObject("data"));
                        } else {
                            LogUtil.e("SuperSDK server: " + body);
                        }
                    } catch (Exception e) {
                        LogUtil.e("SuperSDK server answer not understood: " + body, e);
                    }
                }
                listener.onGotInfo(new AResData(data));
            }

            @Override
            public void onCancelled() {
                // A cancelled request reports the same null data as a failed one.
                listener.onGotInfo(new AResData(null));
            }
        });
    }
}
