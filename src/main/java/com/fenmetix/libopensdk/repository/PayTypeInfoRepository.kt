/*
 * Keeps pay type entries in a process-wide in-memory map keyed by pageId, so saving an entry whose
 * pageId already exists replaces it, and lookups by payType return the first match.
 */
package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.model.PayTypeInfo

object PayTypeInfoRepository {

    private val data = mutableMapOf<ApiType, PayTypeInfo>()

    fun save(info: PayTypeInfo){
        data[info.pageId] = info
    }

    fun findById(id: ApiType): PayTypeInfo? {
        return data[id]
    }

    fun findByPayType(payType: String): PayTypeInfo? {
        return data.values.firstOrNull { it.payType == payType }
    }

    fun findAll(): List<PayTypeInfo> {
        return data.values.toList()
    }
}
