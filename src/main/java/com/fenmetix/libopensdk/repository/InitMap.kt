/*
 * Maps six named sections of the init response's init_map object onto nullable properties, which
 * InitConfigRepository reads through safe calls.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**
 * userCenter is read from usercenter_client_switch, and userCenterSwitch from
 * usercenter_config_client.
 */
data class InitMap(
    @SerializedName(value = "usercenter_client_switch")
    val userCenter: UserCenterConfig?,
    @SerializedName(value = "usercenter_config_client")
    val userCenterSwitch: UserCenterSwitch?,
    @SerializedName(value = "android_auth_type")
    val signInConfig: SignInConfig?,
    @SerializedName(value = "android_pay_platform")
    val payConfig: PayConfig?,
    @SerializedName(value = "show_contract")
    val contractConfig: ContractConfig?,
    @SerializedName(value = "android_pay_platform_ui")
    val payUIConfig: PayUIConfig?
)
