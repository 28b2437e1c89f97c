/*
 * Routes WorldPay orders through helpers inherited from AbstractPayInteractor. createOrder passes
 * the platform name, the order and the extra map to postOrder. checkOrder passes the order id,
 * with a map of platform and version, to verifyOrder. Each instance builds its own ApiClient for
 * the base class.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractPayInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.domain.interactor.WorldPayInteractor

class WorldPayInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
) : AbstractPayInteractor(executor, mainThread, ApiClient()), WorldPayInteractor {
    override fun createOrder(
        order: OpenSDKOrderInfo,
        callback: Interactor.Callback<Payment>,
        extra: Map<String, String>,
    ) {
        postOrder("WorldPay", order, callback, extra)
    }

    override fun checkOrder(orderId: String, orderResponse: String?, version: String, callback: Interactor.Callback<Payment>) {
        // Uses the same "WorldPay" name that createOrder gives postOrder, so the two strings have
        // to change together.
        verifyOrder(orderId, mapOf("platform" to "WorldPay", "platform_version" to version), callback)
    }
}
