package com.fenmetix.libopensdk.model

/**
 * guest login status
 * @param status String 状态
 * @param guestLogin Boolean 是否可用游客login
 */
data class GuestLoginStatus(val status: String, val guestLogin: Boolean)
