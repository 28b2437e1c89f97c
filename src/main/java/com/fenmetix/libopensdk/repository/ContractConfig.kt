/*
 * Gson target for the contract block; each field is null when its key is missing.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

data class ContractConfig(
    val switch: String?,
    @SerializedName("contract_url") val contractUrl: String?,
    @SerializedName("privacy_url") val privacyUrl: String?
)
