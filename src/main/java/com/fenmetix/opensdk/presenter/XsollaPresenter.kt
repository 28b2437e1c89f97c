/*
 * Contract for creating an Xsolla order with extra fields, then checking that order's result.
 */
package com.fenmetix.opensdk.presenter

import android.content.Context

import com.fenmetix.libopensdk.model.OpenSDKOrderInfo

interface XsollaPresenter {
    fun createOrder(context: Context, order: OpenSDKOrderInfo, extra: Map<String, String>)

    fun checkOrder(orderId: String, orderResponse: String?, version: String)
}
