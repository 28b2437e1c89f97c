package com.fenmetix.opensdk;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Payment;

/**
 * How a Google Play payment ended: onPaySuccess after the server verified it, or onPayFail.
 */
public interface GooglePlayView {
    void onPaySuccess(Payment p);

    void onPayFail(ApiError error);
}
