package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the pay endpoint: the order, and platform data in extra (e.g. "payUrl", "token").
 */
data class Payment(
    val status: String?,
    @SerializedName("error_msg") val errorMsg: String?,
    @SerializedName("payment_info") val paymentInfo: PaymentInfo?,
    val extra: Map<String, String>?
)
