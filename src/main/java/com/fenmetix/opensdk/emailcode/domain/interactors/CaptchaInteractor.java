package com.fenmetix.opensdk.emailcode.domain.interactors;

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.model.Captcha;

public interface CaptchaInteractor extends Interactor {
    /**
     * Asks the server to mail a login code to the address.
     */
    void requestCaptcha(String mail, Interactor.Callback<Captcha> callback);
}
