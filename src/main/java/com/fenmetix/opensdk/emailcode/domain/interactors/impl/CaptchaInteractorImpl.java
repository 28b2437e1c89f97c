/*
 * Requests an email verification code for the email-login flow and reports the outcome to both
 * analytics and the caller's callback. requestCaptcha builds the form parameters and checks that
 * the SDK configuration can be read. It then posts through the injected repository with a
 * CaptchaHandler. A reply that reaches onSuccess is judged by its status field on the main thread,
 * while an onFail error is passed straight to the callback. run() is empty, so all work goes
 * through requestCaptcha rather than through the executor.
 */
package com.fenmetix.opensdk.emailcode.domain.interactors.impl;

import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.api.CaptchaHandler;
import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractInteractor;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.architecture.network.ConnectApi;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.constant.TrackEventType;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Captcha;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.opensdk.emailcode.domain.interactors.CaptchaInteractor;

import java.util.HashMap;
import java.util.Map;

public class CaptchaInteractorImpl extends AbstractInteractor implements CaptchaInteractor {

    /**
     * Set once in the constructor and shared by every requestCaptcha call on this instance.
     */
    private final ResponseRepository repository;

    public CaptchaInteractorImpl(Executor threadExecutor,
                                 MainThread mainThread,
                                 ResponseRepository responseRepository) {
        super(threadExecutor, mainThread);
        repository = responseRepository;
    }

    @Override
    public void run() {

    }

    @Override
    public void requestCaptcha(String mail, Interactor.Callback<Captcha> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mail", mail);
        // The target is fixed here, so every request made by this class is tagged for email login
        // whatever the caller wants.
        params.put("target","email_login");

        // If reading the SDK configuration throws, the caller gets the default error and returns
        // early, so no analytics event or network request is sent.
        try{
            OpenSDKInst.INSTANCE.config();
        }catch (Exception e){
            callback.fail(ErrorUtil.INSTANCE.defaultError());
            return;
        }

        AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_email_code);
        repository.doPost("open/oauth/mail", params, new ConnectApi.Callback<Captcha>() {
            @Override
            public void onSuccess(final Captcha captcha) {
                // Reaching onSuccess only means a reply was parsed, so the status field still
                // decides the outcome; the check and the callback both run on the main thread.
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any status other than "ok" counts as a failure, and the server's error
                        // message becomes the ApiError handed to the callback.
                        if(captcha.getStatus().equals("ok")) {
                            AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_email_code_success);
                            callback.success(captcha);
                        }else{
                            AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_email_code_failed, "", captcha.getErrorMsg());
                            callback.fail(ErrorUtil.INSTANCE.responseError(captcha.getErrorMsg()));
                        }
                    }
                });
            }

            @Override
            public void onFail(ApiError error) {
                // Unlike onSuccess, this path is not posted to the main thread, so the callback
                // runs on whichever thread the repository calls onFail from.
                AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_email_code_failed, error.getErrorCode().toString(), error.getErrorMsg());
                callback.fail(error);
            }
        }, new CaptchaHandler());
    }
}
