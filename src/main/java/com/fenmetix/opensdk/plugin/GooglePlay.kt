/*
 * Connects the SDK event bus to Google Play billing for payments. A create event builds the
 * billing service, wired to a purchase callback, and a presenter that uses it. A resume event asks
 * billing to query purchases, and a GOOGLE_PAY API event stores the caller's pay view and asks the
 * presenter to create an order. Billing sends a successful purchase to the presenter for order
 * checking, while failure and cancel go straight to the stored pay view, as do the presenter's
 * results through onPaySuccess and onPayFail. Until a create event with a context arrives, billing
 * and presenter are null and the safe calls on them do nothing.
 */
package com.fenmetix.opensdk.plugin

import android.widget.Toast

import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.TrackEventType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.GooglePlayView
import com.fenmetix.opensdk.presenter.GooglePlayPresenter
import com.fenmetix.opensdk.presenter.impl.GooglePlayPresenterImpl
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback
import com.fenmetix.opensdk.service.impl.GoogleBillingImpl

class GooglePlay(): GooglePlayView {

    companion object {
        private const val PLATFORM_VERSION = "1.0"
    }

    private var googlePlayBilling: GooglePlayBilling? = null
    private var iPayView: IPayView? = null
    private var presenter: GooglePlayPresenter? = null

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        // Without a context nothing is built, so later resume and pay events stay no-ops.
        event.context ?: return
        val context = event.context
        val purchaseCallback = object : PurchaseCallback {
            override fun onSuccess(orderId: String, purchase: Purchase) {
                LogUtil.d("Google Pay Success")
                // The view is not told yet; the presenter checks the order with the order id,
                // purchase and PLATFORM_VERSION and answers through onPaySuccess or onPayFail.
                presenter?.checkOrder(orderId, purchase, PLATFORM_VERSION)
            }

            override fun onFail(code: Int) {
                // The code is a string resource id, resolved here into the message sent to the pay
                // view.
                val errorMessage = context.getString(code)
                LogUtil.d("Google Pay Fail: $errorMessage")
                iPayView?.onPayFail(ErrorUtil.responseError(errorMessage))
            }

            override fun onCancel() {
                LogUtil.d("Google Pay Cancel")
                iPayView?.onPayCancel()
            }

            override fun onShowToast(code: Int) {
                val message = context.getString(code)
                LogUtil.d("Google Pay Success")
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
        googlePlayBilling = GoogleBillingImpl(context, purchaseCallback)
        val threadExecutor = ThreadExecutor.getInstance()
        val mainThread = MainThreadImpl.getInstance()
        presenter = GooglePlayPresenterImpl(threadExecutor, mainThread, googlePlayBilling, this)
    }

    @Subscribe
    fun onResume(event: ResumeEvent) {
        LogUtil.d("GooglePlay Query Purchases")
        googlePlayBilling?.queryPurchases()
    }

    @Subscribe
    fun pay(event: ApiEvent) {
        event.context ?: return
        if (event.apiId == ApiType.GOOGLE_PAY) {
            AnalyticsTrackUtil.reportPay(TrackEventType.opensdk_pay_google)

            // This is set before the order info check, so a pay event without "order_info" still
            // replaces the stored view but creates no order.
            iPayView = event.bridge as IPayView?
            val orderInfo = event.getObj("order_info") as OpenSDKOrderInfo? ?: return
            presenter?.createOrder(event.context, orderInfo)
        }
    }

    override fun onPaySuccess(payment: Payment) {
        iPayView?.onPaySuccess(payment.paymentInfo)
    }

    override fun onPayFail(error: ApiError) {
        iPayView?.onPayFail(error)
    }
}
