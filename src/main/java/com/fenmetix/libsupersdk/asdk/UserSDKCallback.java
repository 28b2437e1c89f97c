/*
 * Receives the channel's account results through a single shared instance. Each method first
 * updates the shared SDK state in StatusManager or DataManager, then passes a type constant and
 * the data to the game's ISDKListener. Results that arrive before setSDKListener still change that
 * state but reach no listener.
 */
package com.fenmetix.libsupersdk.asdk;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.LoginSuccessEvent;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel's account results: sets the SDK state, releases the login lock and tells the game's user
 * listener.
 */
public class UserSDKCallback {
    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static final UserSDKCallback INSTANCE = new UserSDKCallback();
    private ISDKListener listener;

    public static UserSDKCallback getInstance() {
        return INSTANCE;
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public void initSuccess() {
        // The init flag is set before the listener runs, so code inside onSuccess already sees it.
        StatusManager.setInitSuccess(true);
        success(ISDKListener.INIT, null);
    }

    public void initFail(ErrorInfo error) {
        StatusManager.setInitSuccess(false);
        fail(ISDKListener.INIT, error);
    }

    public void loginSuccess(String uid, String token) {
        DataManager.getInstance().setCurUID(uid);
        // The UID is stored and the login lock released before the game's listener runs.
        StatusManager.unlockLoggingStatus();
        // The game receives the login as a map with the keys uid and token.
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        success(ISDKListener.LOGIN, data);
        // LoginSuccessEvent is posted only after the game's listener has been called.
        BusProvider.getInstance().post(new LoginSuccessEvent());
    }

    /**
     * A failed or cancelled login.
     */
    public void loginFail(ErrorInfo error) {
        // The lock is also released on failure or cancel, so a later login is not blocked.
        StatusManager.unlockLoggingStatus();
        fail(ISDKListener.LOGIN, error);
    }

    public void logout() {
        // Logout clears the UID but leaves the init flag and the login lock as they are.
        DataManager.getInstance().setCurUID(null);
        success(ISDKListener.LOGOUT, null);
    }

    /**
     * Extension data for the game (e.g. FirebaseInfo).
     */
    public void extendSDK(Object info) {
        success(ISDKListener.EXTEND, info);
    }

    // the game's listener, once init handed it over
    private void success(int type, Object data) {
        // Without a listener the result is dropped; nothing is queued for later.
        if (listener != null) {
            listener.onSuccess(type, data);
        }
    }

    private void fail(int type, ErrorInfo error) {
        if (listener != null) {
            listener.onFail(type, error);
        }
    }
}
