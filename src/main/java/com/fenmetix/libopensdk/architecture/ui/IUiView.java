package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;

public interface IUiView {
    void showProgress();

    void hideProgress();

    void showMsg(ApiError error);

    void onBack();

    /**
     * true when the page handled back itself.
     */
    boolean onBackImmediate();

    void onClose();
}
