package com.fenmetix.libopensdk.repository.dao

import com.fenmetix.libopensdk.constant.UIPageType

/**
 * A stored account (table user, primary key openId); time is the last login in milliseconds.
 */
data class User(
    val openId: String,
    val userId: String,
    val token: String,
    val name: String,
    val pageId: UIPageType?,
    val time: Long
)
