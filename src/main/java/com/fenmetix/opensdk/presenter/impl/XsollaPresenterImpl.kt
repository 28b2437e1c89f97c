/*
 * Connects an Xsolla view to an Xsolla interactor for a two-stage payment. createOrder asks the
 * interactor to create an order and, on success, gives the returned Payment and the caller's
 * Context to the view to pay. checkOrder sends the order id, raw response and version for
 * verification and reports the final Payment. Both stages send every ApiError to the same
 * onPayFail, so the view cannot tell from that call which stage failed.
 */
package com.fenmetix.opensdk.presenter.impl

import android.content.Context

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.XsollaView
import com.fenmetix.opensdk.domain.interactor.impl.XsollaInteractorImpl
import com.fenmetix.opensdk.presenter.XsollaPresenter

class XsollaPresenterImpl(
    executor: Executor,
    mainThread: MainThread,
    private val xsollaView: XsollaView
) : AbstractPresenter(executor, mainThread), XsollaPresenter {

    private val interactor = XsollaInteractorImpl(executor, mainThread)

    override fun createOrder(context: Context, order: OpenSDKOrderInfo, extra: Map<String, String>) {
        // The context is held by the callback and used only once the created order comes back.
        interactor.createOrder(order, object : Interactor.Callback<Payment> {
            override fun success(payment: Payment) {
                xsollaView.pay(context, payment)
            }

            override fun fail(error: ApiError) {
                xsollaView.onPayFail(error)
            }
        }, extra)
    }

    override fun checkOrder(orderId: String, orderResponse: String?, version: String) {
        // orderResponse may be null; it is passed to the interactor unchanged.
        interactor.checkOrder(orderId, orderResponse, version, object : Interactor.Callback<Payment> {
            override fun success(t: Payment) {
                xsollaView.onPaySuccess(t)
            }

            override fun fail(error: ApiError) {
                xsollaView.onPayFail(error)
            }
        })
    }
}
