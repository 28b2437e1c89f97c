package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.UIPageType

/**
 * One sign-in entry: its page, the server's auth-type name, and its name string, icon, quick-login icon,
 * button background and name colour resources.
 */
data class SignInInfo(
    val pageId: UIPageType,
    val authType: String,
    val name: Int,
    val icon: Int,
    val quickIcon: Int,
    val background: Int,
    val nameTextColor: Int = R.color.opensdk_text_white
)
