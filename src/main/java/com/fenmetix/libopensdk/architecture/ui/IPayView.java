/*
 * Callbacks a pay page receives: waiting, success with payment info, failure with an ApiError, or
 * cancel.
 */
package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.PaymentInfo;

public interface IPayView {
    void onPayWaiting();

    void onPaySuccess(PaymentInfo paymentInfo);

    void onPayFail(ApiError error);

    void onPayCancel();
}
