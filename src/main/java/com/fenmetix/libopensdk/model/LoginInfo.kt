/*
 * Gson targets for a login answer. The user, open and extra blocks may each be missing, and a
 * missing block stays null.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

/**
 * The "user" block of a login answer.
 */
data class LoginInfo(
    @SerializedName("user_info") val userInfo: UserInfo?,
    @SerializedName("open_info") val openInfo: OpenInfo?,
    @SerializedName("user_extra") var extra: UserExtra?
) {
    data class UserInfo(
        val email: String?,
        @SerializedName("user_id") val userId: String?,
        val mobile: String?
    )

    /**
     * validateTime is a primitive Long, so a missing validate_time reads as 0 rather than null.
     */
    data class OpenInfo(
        val token: String?,
        @SerializedName("open_id") val openId: String?,
        @SerializedName("validate_time") val validateTime: Long
    )
}
