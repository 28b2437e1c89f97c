package com.fenmetix.libopensdk.model

/**
 * 供开发者使用的 用户信息
 */
data class OpenSDKUserInfo(val openId: String?, val token: String?,
                           val type:String?, val bindAccounts:String?)
