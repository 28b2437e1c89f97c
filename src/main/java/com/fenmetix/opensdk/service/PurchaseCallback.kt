package com.fenmetix.opensdk.service

import com.android.billingclient.api.Purchase

/**
 * Billing outcomes. The Int arguments are string resource ids.
 */
interface PurchaseCallback {
    fun onSuccess(orderId: String, purchase: Purchase)

    fun onFail(code: Int)

    fun onCancel()

    fun onShowToast(code: Int)
}
