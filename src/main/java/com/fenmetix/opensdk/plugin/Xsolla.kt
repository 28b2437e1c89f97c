/*
 * Runs an Xsolla checkout that is driven by events from the event bus, which it joins when
 * constructed. An ApiEvent for XSOLLA builds a fresh presenter, keeps the event's bridge as the
 * pay view, and creates an order with the device's country and language. pay opens the Xsolla
 * payment screen with the returned token, and the PayActivityResultEvent status picks an order
 * check, a cancel or a failure. The presenter, order id and pay view are shared between these
 * steps, so a matching ApiEvent must come first.
 */
package com.fenmetix.opensdk.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.TrackEventType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.PayActivityResultEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.XsollaView
import com.fenmetix.opensdk.presenter.XsollaPresenter
import com.fenmetix.opensdk.presenter.impl.XsollaPresenterImpl
import com.xsolla.android.payments.XPayments
import com.xsolla.android.payments.data.AccessToken

class Xsolla : XsollaView {
  /**
   * Nothing here reassigns this, so every payment intent is built with sandbox off.
   */
  private var isSandbox = false

  private var presenter: XsollaPresenter? = null

  private var innerOrderId: String? = null
  private var iPayView: IPayView? = null

  init {
    BusProvider.getInstance().register(this)
  }

  @Subscribe
  fun createOrder(event: ApiEvent) {
    // An event with no context is dropped before its api id is checked.
    val context: Context = event.context ?: return
    if (event.apiId == ApiType.XSOLLA) {
      AnalyticsTrackUtil.reportPay(TrackEventType.opensdk_pay_xsolla)
      val executor = ThreadExecutor.getInstance()
      val mainThread = MainThreadImpl.getInstance()
      presenter = XsollaPresenterImpl(executor, mainThread, this)

      // The bridge must be null or an IPayView, or this cast throws.
      iPayView = event.bridge as IPayView?

      val orderInfo: OpenSDKOrderInfo = event.getObj("order_info") as OpenSDKOrderInfo?
        ?: return

      val deviceInfo = HashMap<String, String>()
      // On Android N and later the first entry of the locale list is used, and older versions read
      // the single locale; a French Canada locale gives country "CA" and language "fr".
      deviceInfo["country"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        context.resources.configuration.locales.get(0).country
      else
        context.resources.configuration.locale.country

      deviceInfo["language"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        context.resources.configuration.locales.get(0).language
      else
        context.resources.configuration.locale.language

      presenter?.createOrder(context, orderInfo, deviceInfo)
    }
  }

  override fun pay(context: Context, payment: Payment?) {
    innerOrderId = payment?.paymentInfo?.orderId
    // A missing token becomes an empty-string AccessToken rather than stopping the launch.
    val accessToken = payment?.extra?.get("token")

    val intent: Intent = XPayments.createIntentBuilder(context)
      .accessToken(AccessToken(accessToken ?: ""))
      .isSandbox(isSandbox)
      .build()

    (context as Activity).startActivityForResult(intent, RC_PAYSTATION)
  }

  @Subscribe
  fun payActivityForResult(event: PayActivityResultEvent) {
    val requestCode = event.requestCode
    val resultCode = event.resultCode
    val data = event.intent
    val activity = event.context

    // Only the request code that pay used is handled here.
    if (requestCode == RC_PAYSTATION) {
      // Only the status, the first component of the parsed result, is used.
      val (status) = XPayments.Result.fromResultIntent(data)
      when (status) {
        XPayments.Status.COMPLETED -> {
          // Completion does not report success directly; it asks the presenter to check the order
          // saved in pay.
          presenter?.checkOrder(innerOrderId ?: "", null, "1.0")
        }
        XPayments.Status.CANCELLED -> {
          LogUtil.d("Xsolla Pay Cancel")
          iPayView?.onPayCancel()
        }
        // An unknown status is reported as a failure, not a cancel.
        XPayments.Status.UNKNOWN -> {
          LogUtil.d("Xsolla Pay Unknown")
          iPayView?.onPayFail(ErrorUtil.responseError("Unknown error"))
        }
        else -> {}
      }
    }
  }

  /**
   * Has no effect until an ApiEvent has set the pay view.
   */
  override fun onPaySuccess(payment: Payment) {
    iPayView?.onPaySuccess(payment.paymentInfo)
  }

  override fun onPayFail(error: ApiError) {
    iPayView?.onPayFail(error)
  }

  companion object {
    private const val RC_PAYSTATION = 1001112
  }
}
