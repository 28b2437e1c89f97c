package com.fenmetix.opensdk.emailcode.domain.interactors;

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.model.UserResponse;

public interface LoginInteractor extends Interactor {
    /**
     * Logs in with the code mailed to accountId (the address the code was sent to).
     */
    void captchaLogin(String account, String accountId, String captcha, Interactor.Callback<UserResponse> callback);
}
