/*
 * Bus event carrying a PaymentData; it starts empty, so set the data before posting, since
 * subscribers read it directly.
 */
package com.fenmetix.libsupersdk.event;

import com.fenmetix.libsupersdk.model.PaymentData;

public class PayEvent {
    private PaymentData paymentData;

    public PaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
    }
}
