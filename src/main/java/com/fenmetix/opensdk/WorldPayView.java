/*
 * Contract for a view that starts a payment and receives its success or failure outcome.
 */
package com.fenmetix.opensdk;

import android.content.Context;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Payment;

public interface WorldPayView {
    void pay(Context context, Payment p);

    void onPaySuccess(Payment p);

    void onPayFail(ApiError error);
}
