/*
 * Gson target for sign-in settings; auth_type fills types, and the flags stay strings.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

data class SignInConfig(
    @SerializedName("auth_type") val types: List<String>?,
    val switch: String?,
    val superLoginMode: String?,
    val firstLoginAutoGuest: String?
)
