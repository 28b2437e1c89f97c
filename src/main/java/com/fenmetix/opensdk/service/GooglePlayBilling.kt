package com.fenmetix.opensdk.service

import android.app.Activity
import com.android.billingclient.api.Purchase

/**
 * Google Play billing: purchases report to the PurchaseCallback given to the implementation.
 */
interface GooglePlayBilling {
    fun purchase(activity: Activity, productId: String, orderId: String)

    fun consume(purchase: Purchase)

    /**
     * Hands the purchases not yet consumed to the callback again.
     */
    fun queryPurchases()
}
