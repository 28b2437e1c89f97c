/*
 * Bundles an ApiType page with a pay type string and two integers.
 */
package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.constant.ApiType

data class PayTypeInfo(val pageId: ApiType, val name: Int, val payType: String, val icon: Int)
