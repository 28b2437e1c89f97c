package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**
 * Answer of open/sdk/init (see the sample in InitConfigRepositoryKt.kt).
 */
data class InitConfig(
    val country: List<Country>?,
    @SerializedName("init_map") val initMap: InitMap?,
    val time: Long,
    val status: String?,
    @SerializedName("error_msg") val errorMsg: String?
)
