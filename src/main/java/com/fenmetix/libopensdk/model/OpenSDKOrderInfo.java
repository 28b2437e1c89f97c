/*
 * Holds the game's order for one purchase as eight strings and passes it between components as a
 * Parcelable. The getters only read final fields. writeToParcel and CREATOR rebuild the object by
 * writing and reading the strings in one fixed order, so the constructor's parameter order, the
 * write order and the read order must all stay identical. Any field may be null, since writeString
 * and readString carry null through.
 */
package com.fenmetix.libopensdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order: sent to the server when a pay platform creates its order (DataKeys.Payment keys).
 */
public class OpenSDKOrderInfo implements Parcelable {
    private final String uid;
    private final String orderId;
    private final String productId;
    private final String productName;
    private final String orderAmount;
    private final String currency;
    private final String appData;
    private final String notifyUrl;

    /**
     * Every parameter is a String, so the compiler cannot catch two arguments passed in swapped
     * positions. orderAmount is kept as the text it was given and is never parsed.
     */
    public OpenSDKOrderInfo(String uid, String orderId, String productId, String productName, String orderAmount,
                            String currency, String appData, String notifyUrl) {
        this.uid = uid;
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.orderAmount = orderAmount;
        this.currency = currency;
        this.appData = appData;
        this.notifyUrl = notifyUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAppData() {
        return appData;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order, uid first and notifyUrl last, is the contract with createFromParcel below.
        dest.writeString(uid);
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(orderAmount);
        dest.writeString(currency);
        dest.writeString(appData);
        dest.writeString(notifyUrl);
    }

    public static final Creator<OpenSDKOrderInfo> CREATOR = new Creator<OpenSDKOrderInfo>() {
        @Override
        public OpenSDKOrderInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so each readString lands on the constructor
            // parameter in the position where it was written.
            return new OpenSDKOrderInfo(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public OpenSDKOrderInfo[] newArray(int size) {
            return new OpenSDKOrderInfo[size];
        }
    };
}
