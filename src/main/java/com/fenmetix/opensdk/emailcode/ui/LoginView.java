package com.fenmetix.opensdk.emailcode.ui;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.model.ApiError;

/**
 * The code page: login results plus the code request's progress, countdown and errors.
 */
public interface LoginView extends ILoginView {
    void showProgress();

    void hideProgress();

    void showMsg(ApiError error);

    /**
     * A code was sent; another may be asked for after this many seconds.
     */
    void captchaDuration(int seconds);

    void resetCaptcha();
}
