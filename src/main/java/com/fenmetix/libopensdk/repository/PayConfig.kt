/*
 * Gson target for pay settings; platform holds names, and myCardConfig reads my_pay_info.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

data class PayConfig(
    val platform: List<String>?,
    val switch: String?,
    @SerializedName("my_pay_info") val myCardConfig: MyCardConfig?
)
