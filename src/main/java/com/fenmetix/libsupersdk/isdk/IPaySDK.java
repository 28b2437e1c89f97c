package com.fenmetix.libsupersdk.isdk;

import android.app.Activity;

import com.fenmetix.libsupersdk.model.PaymentData;

/**
 * The channel's payment side (SDKContainer.getPaySDK). It answers through PaySDKCallback.
 */
public interface IPaySDK {
    void init(Activity activity);

    void pay(PaymentData paymentData);
}
