/*
 * Sends Google Play orders to the server through the pay interactor base, which it builds with its
 * own ApiClient. createOrder registers an order under the "GooglePlay" platform. checkOrder later
 * hands the server the purchase that Play returned for that order, and GooglePlayPresenterImpl
 * calls the two in that sequence.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractPayInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment

class GooglePlayInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
) : AbstractPayInteractor(executor, mainThread, ApiClient()) {

    fun createOrder(order: OpenSDKOrderInfo, callback: Interactor.Callback<Payment>) {
        // No extra request fields are added beyond the order info itself.
        postOrder("GooglePlay", order, callback, emptyMap())
    }

    /**
     * The server checks the signed purchase data against Google Play.
     */
    fun checkOrder(orderId: String, purchase: Purchase, version: String, callback: Interactor.Callback<Payment>) {
        // originalJson is sent as is rather than rebuilt from the Purchase fields, because Play's
        // signature covers that exact string.
        verifyOrder(orderId, mapOf(
            "platform" to "GooglePlay",
            "platform_version" to version,
            "purchase_data" to purchase.originalJson,
            "signature" to purchase.signature
        ), callback)
    }
}
