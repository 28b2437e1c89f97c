package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**
 * JSON block usercenter_client_switch: where the user center page lives.
 */
data class UserCenterConfig(
    @SerializedName("center_url") val centerUrl: String?,
    @SerializedName("bind_url") val bindUrl: String?,
    val switch: String?
)
