/*
 * Wraps the Play BillingClient behind GooglePlayBilling and reports results to one
 * PurchaseCallback. purchase posts to the main thread, connects if needed, looks up the product
 * and launches the store flow with the server order id attached. The store's answer arrives in
 * onPurchasesUpdated. There, deliver turns each purchased item into onSuccess with that order id,
 * and each pending one into a toast. queryPurchases replays items already bought through the same
 * deliver path.
 */
package com.fenmetix.opensdk.service.impl

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback

/**
 * Play Billing client. The server order id travels as the purchase's obfuscated profile id.
 */
class GoogleBillingImpl(context: Context, private val callback: PurchaseCallback) : GooglePlayBilling,
    PurchasesUpdatedListener {

    /**
     * Pending one-time purchases are enabled, so a purchase paid later arrives first as PENDING
     * and then as PURCHASED.
     */
    private val client = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * Runs action once connected; when the store refuses the connection, unavailable runs instead.
     */
    private fun connected(action: () -> Unit, unavailable: () -> Unit) {
        // When the client is already connected, the action runs at once on the caller's thread;
        // otherwise it runs in the setup callback.
        if (client.isReady) return action()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) action() else unavailable()
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun purchase(activity: Activity, productId: String, orderId: String) {
        // The billing flow is launched from the UI thread.
        MainThreadImpl.getInstance().post {
            connected({ launch(activity, productId, orderId) }, { callback.onFail(R.string.opensdk_google_play_unavailable) })
        }
    }

    private fun launch(activity: Activity, productId: String, orderId: String) {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        client.queryProductDetailsAsync(params) { result, details ->
            val productDetails = details.productDetailsList.firstOrNull()
            if (result.responseCode != BillingClient.BillingResponseCode.OK || productDetails == null) {
                callback.onFail(R.string.opensdk_google_play_product_unavailable)
                return@queryProductDetailsAsync
            }
            // deliver reads the order id back from accountIdentifiers, so onSuccess can name the
            // server order.
            val flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                .setObfuscatedProfileId(orderId)
                .build()
            // Only a failed launch is reported here; the outcome of a launched flow comes through
            // onPurchasesUpdated.
            if (client.launchBillingFlow(activity, flow).responseCode != BillingClient.BillingResponseCode.OK) {
                callback.onFail(R.string.opensdk_google_play_pay_fail)
            }
        }
    }

    override fun consume(purchase: Purchase) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
    }

    override fun queryPurchases() {
        // A refused connection does nothing here, while purchase reports it as unavailable.
        connected({
            val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            client.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only PURCHASED items pass, so pending ones produce no toast during a query.
                    purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach(::deliver)
                }
            }
        }, {})
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            // A null list with an OK result delivers nothing.
            BillingClient.BillingResponseCode.OK -> purchases?.forEach(::deliver)
            // Every other response code reports the generic pay failure.
            BillingClient.BillingResponseCode.USER_CANCELED -> callback.onCancel()
            else -> callback.onFail(R.string.opensdk_google_play_pay_fail)
        }
    }

    private fun deliver(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // An empty order id reaches onSuccess when the purchase carried no profile id.
            callback.onSuccess(purchase.accountIdentifiers?.obfuscatedProfileId ?: "", purchase)
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            callback.onShowToast(R.string.opensdk_google_play_pending)
        }
    }
}
