package com.fenmetix.libopensdk.model

/**
 * 供开发者使用的 支付结果
 */
data class OpenSDKPayInfo(val orderId: String?, val productId: String?, val amount: String?, val currency: String?)
