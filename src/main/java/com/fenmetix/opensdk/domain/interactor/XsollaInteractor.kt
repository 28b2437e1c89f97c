/*
 * Contract for Xsolla payments: createOrder starts an order and checkOrder later verifies it by
 * id, both reporting a Payment through the callback; extra defaults to empty.
 */
package com.fenmetix.opensdk.domain.interactor

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment

interface XsollaInteractor : Interactor {
    fun createOrder(order: OpenSDKOrderInfo, callback: Interactor.Callback<Payment>, extra: Map<String, String> = emptyMap())
    fun checkOrder(orderId: String, orderResponse: String?, version: String, callback: Interactor.Callback<Payment>)

}
