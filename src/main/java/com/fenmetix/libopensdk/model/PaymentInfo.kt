package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The server's order (created and verified); travels in the pay activity's result intent.
 */
data class PaymentInfo(
    @SerializedName("order_id") val orderId: String?,
    @SerializedName("product_id") val productId: String?,
    val amount: String?,
    val currency: String?
) : Serializable
