/*
 * Callbacks a login page receives: success with the user response, waiting text, failure with an
 * ApiError, or cancel.
 */
package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;

public interface ILoginView {
    void onLoginSuccess(UserResponse response);

    void onLoginWaiting(String text);

    void onLoginFail(ApiError error);

    void onLoginCancel();
}
