/*
 * Connects the email-code login view to two interactors: one that sends a code to a mailbox and
 * one that signs in with that code. Each action shows progress on the view, starts the interactor,
 * and hides progress in both the success and the failure callback before passing the result to the
 * view. Both interactors are created here with their own ApiClient and share the presenter's
 * executor and main thread. All view calls happen inside callbacks that the interactors supply, so
 * their threading follows the interactor's.
 */
package com.fenmetix.opensdk.emailcode.presenter.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.architecture.network.ApiClient;
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter;
import com.fenmetix.libopensdk.constant.TrackEventType;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Captcha;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.opensdk.emailcode.domain.interactors.CaptchaInteractor;
import com.fenmetix.opensdk.emailcode.domain.interactors.LoginInteractor;
import com.fenmetix.opensdk.emailcode.domain.interactors.impl.CaptchaInteractorImpl;
import com.fenmetix.opensdk.emailcode.domain.interactors.impl.LoginInteractorImpl;
import com.fenmetix.opensdk.emailcode.presenter.EmailCodeLoginPresenter;
import com.fenmetix.opensdk.emailcode.ui.LoginView;

public class LoginPresenterImpl extends AbstractPresenter
                                implements EmailCodeLoginPresenter {


    private final LoginView mainView;
    private final LoginInteractor loginInteractor;
    private final CaptchaInteractor captchaInteractor;

    public LoginPresenterImpl(Executor executor, MainThread mainThread, LoginView view) {
        super(executor, mainThread);
        this.mainView = view;
        // Each interactor gets a separate ApiClient instance rather than a shared one.
        this.loginInteractor = new LoginInteractorImpl(executor, mainThread, new ApiClient());
        this.captchaInteractor = new CaptchaInteractorImpl(executor, mainThread, new ApiClient());

    }

    @Override
    public void captchaLogin(String account, String accountId, String captcha) {
        mainView.showProgress();
        // The view is told which account is waiting before the request starts, so it can reflect
        // the pending login straight away.
        mainView.onLoginWaiting(account);
        AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_email_confirm);
        // Success and failure both hide progress first, so the spinner never outlives the request
        // whichever way it ends.
        loginInteractor.captchaLogin(account, accountId, captcha, new Interactor.Callback<UserResponse>() {
            @Override
            public void success(UserResponse obj) {
                mainView.hideProgress();
                mainView.onLoginSuccess(obj);
            }

            @Override
            public void fail(ApiError e) {
                mainView.hideProgress();
                mainView.onLoginFail(e);
            }
        });
    }

    @Override
    public void requestCaptcha(String mail, String target) {
        mainView.showProgress();
        // Only the mail address reaches the interactor, which sets its own target value.
        captchaInteractor.requestCaptcha(mail, new Interactor.Callback<Captcha>() {
            @Override
            public void success(Captcha object) {
                mainView.hideProgress();
                // The interval from the server's Captcha reply is handed to the view's
                // captchaDuration.
                mainView.captchaDuration(object.getInterval());
            }

            @Override
            public void fail(ApiError e) {
                mainView.hideProgress();
                // After showing the error, resetCaptcha is called so the view can let the user ask
                // for a code again.
                mainView.showMsg(e);
                mainView.resetCaptcha();
            }
        });
    }
}
