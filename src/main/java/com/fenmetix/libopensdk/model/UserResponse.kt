/*
 * Models a user response parsed with Gson, whose SerializedName annotations bind JSON keys such as
 * error_no and is_real to these properties.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName
import com.fenmetix.libopensdk.constant.UIPageType

/**
 * Most fields are nullable, so absent keys come through as null; needBind is a non-null Int, so a
 * missing need_bind can read as 0.
 */
data class UserResponse(
    val status: String,
    @SerializedName("error_no") val errorCode: Int?,
    @SerializedName("error_msg") val errorMsg: String?,
    @SerializedName("is_real") val isRealName: Boolean?,
    @SerializedName("is_mobile") val isMobile: Boolean?,
    @SerializedName("is_visitor") val isVisitor: Boolean?,
    @SerializedName("need_mobile") val needMobile: Int?,
    @SerializedName("need_real") val needRealName: Int?,
    val user: LoginInfo?,
    var pageId: UIPageType? = null,
    @SerializedName("need_bind") var needBind: Int,
    @SerializedName("accountList") var bindAccounts: Array<String>?
)
