package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.architecture.network.NetError

/**
 * A failed request or action: status ("fail"), the error kind and the text to show.
 */
data class ApiError(val status: String, val errorCode: NetError, val errorMsg: String)
