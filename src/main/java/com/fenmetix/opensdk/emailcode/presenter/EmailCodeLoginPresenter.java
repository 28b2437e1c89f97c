/*
 * The two actions of the email code page: request a code, then log in with it.
 */
package com.fenmetix.opensdk.emailcode.presenter;

public interface EmailCodeLoginPresenter {
    void captchaLogin(String account, String accountId, String captcha);

    void requestCaptcha(String mail, String target);
}
