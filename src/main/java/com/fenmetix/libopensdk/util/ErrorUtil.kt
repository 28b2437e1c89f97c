package com.fenmetix.libopensdk.util

import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.model.ApiError

object ErrorUtil {

    /**
     * A failure answered by the server (or a sign-in SDK) with its message.
     */
    fun responseError(msg: String?): ApiError = ApiError("fail", NetError.RESPONSE_ERROR, msg ?: "")

    /**
     * An answer that could not be used (empty or not parsable).
     */
    fun defaultError(): ApiError = ApiError("fail", NetError.PARSE_ERROR, "unexpected server response")
}
