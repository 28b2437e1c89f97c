package com.fenmetix.opensdk.presenter

import android.content.Context
import com.android.billingclient.api.Purchase

import com.fenmetix.libopensdk.model.OpenSDKOrderInfo

/**
 * createOrder makes the server order and starts the purchase; checkOrder has the server verify a purchase.
 */
interface GooglePlayPresenter {
    fun createOrder(context: Context, order: OpenSDKOrderInfo)

    fun checkOrder(orderId: String, purchase: Purchase, version: String)
}
