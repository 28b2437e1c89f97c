/*
 * Launches PayActivity for an order and turns its result into a call to the caller's callback. The
 * result does not arrive through an Activity override. Instead, each instance registers itself on
 * the SDK event bus when it is created and receives ActivityResultEvent there. Whatever forwards
 * the host activity's results must therefore post that event. Only the callback from the latest
 * pay call is kept.
 */
package com.fenmetix.libopensdk.service.pay

import android.app.Activity
import android.content.Intent
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.PaymentInfo
import com.fenmetix.libopensdk.service.pay.ui.PayActivity

/**
 * Starts the pay activity for an order and turns its result into the game's callback.
 */
class OpenSDKPay {

    companion object {
        /**
         * Tags this launch; result events carrying any other request code are ignored.
         */
        const val REQUEST_CODE = 12347
    }

    init {
        BusProvider.getInstance().register(this)
    }

    /**
     * Overwritten by each pay call, so an earlier pending callback is no longer reached.
     */
    private var callback: ((OpenSDKPayInfo?, ResultCode, String) -> Unit)? = null

    fun pay(activity: Activity, orderInfo: OpenSDKOrderInfo, callback: ((OpenSDKPayInfo?, ResultCode, String) -> Unit)?) {
        this.callback = callback

        val intent = Intent(activity, PayActivity::class.java)
        intent.putExtra(DataKeys.Payment.ORDER_INFO, orderInfo)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    @Subscribe
    fun onActivityResult(event: ActivityResultEvent) {
        if (event.requestCode == REQUEST_CODE) {
            if (event.resultCode == ResultCode.PAY_SUCCESS.code) {
                // A success result without the extra still calls back, with null pay info.
                val info = event.intent?.getSerializableExtra(PayActivity.PAYMENT_RESULT) as PaymentInfo?
                val payInfo = info?.let { OpenSDKPayInfo(it.orderId, it.productId, it.amount, it.currency) }
                callback?.invoke(payInfo, ResultCode.PAY_SUCCESS, "pay success")
            } else if (event.resultCode == ResultCode.PAY_CANCEL.code) {
                // Result codes other than success and cancel reach no callback.
                callback?.invoke(null, ResultCode.PAY_CANCEL, "pay cancel")
            }
        }
    }
}
