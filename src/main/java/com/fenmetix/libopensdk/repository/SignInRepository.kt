/*
 * Holds the sign-in entries in memory, one per page; saving an entry for a page already held
 * replaces it, and both lists return copies.
 */
package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.SignInInfo

object SignInRepository {

    /**
     * mutableMapOf keeps insertion order, so both lists follow first-save order; a replaced entry
     * keeps its place.
     */
    private val data = mutableMapOf<UIPageType, SignInInfo>()

    fun save(info: SignInInfo) {
        data[info.pageId] = info
    }

    /**
     * A null or unsaved page gives null.
     */
    fun findById(id: UIPageType?): SignInInfo? {
        return data[id]
    }

    fun findAllKeys(): List<UIPageType> {
        return data.keys.toList()
    }

    fun findAll(): List<SignInInfo> {
        return data.values.toList()
    }
}
