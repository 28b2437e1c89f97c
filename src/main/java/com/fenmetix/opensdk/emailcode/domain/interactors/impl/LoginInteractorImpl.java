/*
 * Logs in with an emailed code. captchaLogin packs the account, the address the code went to and
 * the code itself into one request under the email-code auth type. It then hands that request to
 * the login base's request for the EMAIL_CODE page, whose callback receives the user.
 */
package com.fenmetix.opensdk.emailcode.domain.interactors.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.constant.DataKeys;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.opensdk.emailcode.domain.interactors.LoginInteractor;

import java.util.HashMap;
import java.util.Map;

public class LoginInteractorImpl extends AbstractLoginInteractor implements LoginInteractor {

    public LoginInteractorImpl(Executor threadExecutor, MainThread mainThread, ResponseRepository repository) {
        super(threadExecutor, mainThread, repository);
    }

    @Override
    public void captchaLogin(String account, String accountId, String captcha, Interactor.Callback<UserResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        // The typed code travels under the Email SECURITY key, while TARGET_ID and TARGET together
        // say where the code was sent: the address and the email channel.
        params.put("oauth_type", DataKeys.AuthType.EMAIL_CODE);
        params.put(DataKeys.Email.ACCOUNT, account);
        params.put(DataKeys.Captcha.TARGET_ID, accountId);
        params.put(DataKeys.Email.SECURITY, captcha);
        params.put(DataKeys.Captcha.TARGET, DataKeys.Email.TARGET);
        // The version is fixed here instead of being passed in, unlike the third-party logins.
        params.put("platform_version", "1.0");
        request(UIPageType.EMAIL_CODE, params, callback);
    }
}
