/*
 * Runs a Google Play payment as two server round trips around the store purchase. createOrder
 * registers the order and, on success, starts the Play purchase carrying the server order id.
 * checkOrder receives the order id and purchase that the billing reports, asks the server to
 * verify them, and consumes the purchase only on success before telling the view. A failure at
 * either server step reaches the view as onPayFail.
 */
package com.fenmetix.opensdk.presenter.impl

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.GooglePlayView
import com.fenmetix.opensdk.domain.interactor.impl.GooglePlayInteractorImpl
import com.fenmetix.opensdk.presenter.GooglePlayPresenter
import com.fenmetix.opensdk.service.GooglePlayBilling

class GooglePlayPresenterImpl(
    executor: Executor,
    mainThread: MainThread,
    private val billing: GooglePlayBilling?,
    private val googlePlayView: GooglePlayView
) : AbstractPresenter(executor, mainThread), GooglePlayPresenter {

    private val interactor = GooglePlayInteractorImpl(executor, mainThread)

    override fun createOrder(context: Context, order: OpenSDKOrderInfo) {
        // The server order id rides on the purchase, so checkOrder can name the order it pays.
        interactor.createOrder(order, object : Interactor.Callback<Payment> {
            override fun success(payment: Payment) {
                // The context must be an Activity, or the cast throws. A missing order id is
                // passed as an empty string, and a null billing skips the launch.
                billing?.purchase(context as Activity, order.productId, payment.paymentInfo?.orderId ?: "")
            }

            override fun fail(error: ApiError) {
                googlePlayView.onPayFail(error)
            }
        })
    }

    override fun checkOrder(orderId: String, purchase: Purchase, version: String) {
        interactor.checkOrder(orderId, purchase, version, object : Interactor.Callback<Payment> {
            override fun success(t: Payment) {
                // Consumed only once the server has it, so an unverified purchase is offered again.
                billing?.consume(purchase)
                googlePlayView.onPaySuccess(t)
            }

            // The purchase stays unconsumed, so queryPurchases can hand it back later for another
            // check.
            override fun fail(error: ApiError) {
                googlePlayView.onPayFail(error)
            }
        })
    }
}
