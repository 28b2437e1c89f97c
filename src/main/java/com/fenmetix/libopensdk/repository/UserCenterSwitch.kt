package com.fenmetix.libopensdk.repository

/**
 * JSON block usercenter_config_client: the user center's menu items.
 */
data class UserCenterSwitch(
    val items1: List<String>?,
    val items2: List<String>?,
    val switch: String?,
    val showBalance: Boolean
)
