package com.fenmetix.libopensdk.model

/**
 * 存储支付UI显示所需的数据类
 */
data class PayUITypeInfo(val payUIType: String, val payType: String, val payParam: String, val icon: Int)
