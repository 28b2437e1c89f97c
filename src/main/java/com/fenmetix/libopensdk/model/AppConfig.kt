/*
 * Holds the SDK settings; grantApp, channel and publicKey are fixed, the rest are filled in later.
 */
package com.fenmetix.libopensdk.model

data class AppConfig(val grantApp: String, val channel: String, val publicKey: String,
                     var baseUrl: String = "https://opensdk.example/opensdk-router/", var language: String = "en-US",
                     var deviceId: String = "", var deviceModel:String = "")
