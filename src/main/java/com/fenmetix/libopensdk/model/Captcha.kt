package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

/**
 * Answer to a code request: interval is the number of seconds before another code may be asked for.
 */
data class Captcha(
    val status: String,
    @SerializedName("error_msg") val errorMsg: String?,
    val interval: Int
)
