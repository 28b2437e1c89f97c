// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core, not served): initialize, login and the
// activity result as VKLogin calls them. Login opens VKAuthActivity (the stand-in of VK's sign-in page) for
// result; onActivityResult turns its answer into a VKAccessToken or a failure for the callback.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.Collection;

public final class VK {
    public static final int AUTH_REQUEST_CODE = 282;
    static int appId;

    /** Reads the app id from the integer resource com_vk_sdk_AppId, as the SDK does. */
    public static void initialize(Context context) {
        int id = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        if (id == 0) {
            throw new RuntimeException("<integer name=\"com_vk_sdk_AppId\">your_app_id</integer> is not found in your resources.xml");
        }
        appId = context.getResources().getInteger(id);
    }

    /** The stand-in's tokens never expire, so the handler is never called. */
    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name());
        }
        activity.startActivityForResult(new Intent(activity, VKAuthActivity.class)
                .putExtra("app_id", appId).putStringArrayListExtra("scopes", names), AUTH_REQUEST_CODE);
    }

    /** false when the result is not VK's; otherwise the callback hears the token or the failure. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
        } else {
            callback.onLogin(new VKAccessToken(data.getIntExtra("user_id", 0),
                    data.getStringExtra("access_token"), data.getStringExtra("email")));
        }
        return true;
    }
}
