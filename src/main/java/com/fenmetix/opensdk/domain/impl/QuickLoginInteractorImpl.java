/*
 * Performs a guest quick login in two chained steps. It asks the server through the inherited
 * reqCheckGuestLogin whether guest login is permitted. Only when that call succeeds does it hand
 * off to the inherited refreshToken, passing along the caller's callback. The reply's guest flag
 * is kept in the static OpenSDKUtil.CAN_GUEST_LOGIN, which other code can read.
 */
package com.fenmetix.opensdk.domain.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.GuestLoginStatus;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.repository.dao.User;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.OpenSDKUtil;
import com.fenmetix.opensdk.domain.QuickLoginInteractor;

import java.util.HashMap;

public class QuickLoginInteractorImpl extends AbstractLoginInteractor implements
        QuickLoginInteractor {

    public QuickLoginInteractorImpl(Executor threadExecutor,
                                    MainThread mainThread, ResponseRepository repository) {
        super(threadExecutor, mainThread, repository);
    }


    /**
     * The caller's callback gets either the guest check's error or whatever refreshToken reports;
     * this method reports nothing directly.
     */
    @Override
    public void login(final User oldUser, final String clientId, final String tempId, final Interactor.Callback<UserResponse> callback) {
        // These parameters go only to the guest check; clientId and tempId pass through unchanged,
        // and a null is stored as-is since HashMap accepts nulls.
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_type", "Guest");
        params.put("temp_id", tempId);
        params.put("platform_version", "1.0");
        params.put("clientId", clientId);
        params.put("autoGuestMode", "");

        // Check whether guest login is allowed before refreshing the token
        reqCheckGuestLogin(UIPageType.GUEST, params, new Interactor.Callback<GuestLoginStatus>() {
            @Override
            public void success(GuestLoginStatus data) {
                // Written before refreshToken runs, so the global flag already holds the server's
                // answer when that call starts.
                OpenSDKUtil.CAN_GUEST_LOGIN = data.getGuestLogin();
                LogUtil.d("CAN_GUEST_LOGIN = " + OpenSDKUtil.CAN_GUEST_LOGIN);
                refreshToken(oldUser, clientId, tempId, callback);
            }

            @Override
            public void fail(ApiError error) {
                // A failed check ends the flow: refreshToken is never called, and the caller gets
                // the same error.
                callback.fail(error);
            }
        });

    }
}
