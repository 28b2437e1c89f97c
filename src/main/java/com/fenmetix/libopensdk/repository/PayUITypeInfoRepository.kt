/*
 * Stores pay UI type entries in memory keyed by payUIType and links each one to a
 * PayTypeInfoRepository entry through their shared payType.
 */
package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.PayUITypeInfo

object PayUITypeInfoRepository {

    private val data = mutableMapOf<String, PayUITypeInfo>()

    fun save(info: PayUITypeInfo){
        data[info.payUIType] = info
    }

    fun findById(id: String): PayUITypeInfo? {
        return data[id]
    }

    fun findAll(): List<PayUITypeInfo> {
        return data.values.toList()
    }


    /**
     * Returns null when nothing matches, because first throws in that case and the exception is
     * caught; for an unknown id, info is null, so only an entry whose payType equals null could
     * match.
     */
    fun findPayTypeInfoById(id:String): PayTypeInfo?{
        return try {
            val info = data[id]
            PayTypeInfoRepository.findAll().first { it.payType == info?.payType }
        }catch (e:Exception){
            null
        }
    }

}
