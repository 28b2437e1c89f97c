package com.fenmetix.libopensdk.model

/**
 * What the game hands to OpenSDKInst.fetchConfig: its app id, channel, the Base64 (X.509) RSA public
 * key for requests, and the server base url ending in "/" (empty keeps the default).
 */
data class StartConfig(val grantApp: String, val channel: String, val publicKey: String, val url: String = "")
