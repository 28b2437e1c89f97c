/*
 * Runs a WorldPay checkout that is driven by events from the event bus, which it joins when
 * constructed. An ApiEvent for WORLDPAY builds a fresh presenter, keeps the event's bridge as the
 * pay view, and asks the presenter to create an order. pay then opens WorldPayActivity for a
 * result, and the returned PayActivityResultEvent is sorted by its redirect URI into an order
 * check, a failure or a cancel. The presenter, saved order id and pay view are shared across these
 * steps, so a matching ApiEvent must come first; before that, every call on them is skipped.
 */
package com.fenmetix.opensdk.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.base.R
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
import com.fenmetix.opensdk.WorldPayView
import com.fenmetix.opensdk.presenter.WorldPayPresenter
import com.fenmetix.opensdk.presenter.impl.WorldPayPresenterImpl
import com.fenmetix.opensdk.ui.WorldPayActivity

class WorldPay : WorldPayView {
  /**
   * Replaced on each WORLDPAY ApiEvent, so the presenter that checks an order is always the one
   * built by the latest event.
   */
  private var presenter: WorldPayPresenter? = null

  /**
   * Saved by pay for the later order check; if it was never set, an empty string is sent instead.
   */
  private var innerOrderId: String? = null
  private var iPayView: IPayView? = null

  init {
    BusProvider.getInstance().register(this)
  }

  @Subscribe
  fun createOrder(event: ApiEvent) {
    // An event with no context is dropped before its api id is read, so nothing is tracked and no
    // state is replaced.
    val context: Context = event.context ?: return
    if (event.apiId == ApiType.WORLDPAY) {
      AnalyticsTrackUtil.reportPay(TrackEventType.opensdk_pay_worldpay)
      val executor = ThreadExecutor.getInstance()
      val mainThread = MainThreadImpl.getInstance()
      presenter = WorldPayPresenterImpl(executor, mainThread, this)

      // The bridge must be null or an IPayView, or this cast throws; it is stored before
      // order_info is read, so an event without order_info still replaces the view.
      iPayView = event.bridge as IPayView?

      val orderInfo: OpenSDKOrderInfo = event.getObj("order_info") as OpenSDKOrderInfo?
        ?: return

      // No device details are sent for WorldPay, only an empty map.
      val deviceInfo = HashMap<String, String>()
      presenter?.createOrder(context, orderInfo, deviceInfo)
    }
  }

  override fun pay(context: Context, payment: Payment?) {
    innerOrderId = payment?.paymentInfo?.orderId
    val url = payment?.extra?.get("payUrl")
    LogUtil.d("====>WorldPay url: $url")

    // The context must be an Activity or the cast below throws; the result comes back as a
    // PayActivityResultEvent carrying RC_PAYSTATION. A null payUrl is passed on as a null "url"
    // extra.
    val intent = Intent()
    intent.setClass(context, WorldPayActivity::class.java)
    intent.putExtra("url", url)
    (context as Activity).startActivityForResult(intent, RC_PAYSTATION)
  }

  @Subscribe
  fun payActivityForResult(event: PayActivityResultEvent) {
    val requestCode = event.requestCode
    val resultCode = event.resultCode
    val data = event.intent
    val activity = event.context

    LogUtil.d("====>WorldPay requestCode: $requestCode, resultCode: $resultCode")

    // Results with any other request code are ignored.
    if (requestCode == RC_PAYSTATION) {
      val uri: Uri? = data?.data
      LogUtil.d("====>WorldPay uri: $uri")
      // A null intent, a null URI or a different scheme all fall through to cancel.
      if (uri != null && uri.scheme.equals(activity.getString(R.string.opensdk_pay_scheme))) {
        val host = uri.host
        // An empty host ends handling with no callback to the pay view.
        if (host.isNullOrEmpty()) return

        // The hosts are matched by substring, and success is tested first, so a host that contains
        // both strings counts as success.
        if (host.contains(activity.getString(R.string.opensdk_pay_worldpay_host_success))) {
          LogUtil.d("WorldPay checkOrder")
          // A success redirect does not call onPaySuccess itself; it asks the presenter to check
          // the order saved in pay.
          presenter?.checkOrder(innerOrderId ?: "", null, "1.0")
        } else if (host.contains(activity.getString(R.string.opensdk_pay_worldpay_host_failed))) {
          LogUtil.d("WorldPay Failed")
          iPayView?.onPayFail(ErrorUtil.responseError("WorldPay Failed"))
        } else {
          LogUtil.d("WorldPay cancle")
          iPayView?.onPayCancel()
        }
      } else {
        LogUtil.d("WorldPay cancle")
        iPayView?.onPayCancel()
      }
    }
  }

  /**
   * Has no effect if no ApiEvent has set the pay view yet.
   */
  override fun onPaySuccess(payment: Payment) {
    iPayView?.onPaySuccess(payment.paymentInfo)
  }

  override fun onPayFail(error: ApiError) {
    iPayView?.onPayFail(error)
  }

  companion object {
    /**
     * Differs from the other plugin's code, so each result handler only acts on the activity it
     * started.
     */
    private const val RC_PAYSTATION = 1001115
  }
}
