package com.fenmetix.opensdk.model

import com.google.gson.annotations.SerializedName

/**
 * The server's Twitter request token and the page where the user authorizes it.
 */
data class TwitterRequestToken(
    val status: String,
    @SerializedName("error_msg") val errorMsg: String?,
    @SerializedName("oauth_token") val oauthToken: String?,
    @SerializedName("authorize_url") val authorizeUrl: String?
)
