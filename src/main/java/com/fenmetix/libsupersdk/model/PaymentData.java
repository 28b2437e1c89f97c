package com.fenmetix.libsupersdk.model;

/**
 * A checked pay request for the channel: the game's pay info and the logged-in SuperSDK uid.
 */
public class PaymentData {
    private final SSDKPayInfo payInfo;
    private String superSDKUid;

    public PaymentData(SSDKPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public SSDKPayInfo getPayInfo() {
        return payInfo;
    }

    public String getSuperSDKUid() {
        return superSDKUid;
    }

    public void setSuperSDKUid(String superSDKUid) {
        this.superSDKUid = superSDKUid;
    }
}
