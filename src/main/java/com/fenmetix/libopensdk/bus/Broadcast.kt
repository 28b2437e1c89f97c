/*
 * Gathers an API request step by step and posts it as one ApiEvent on BusProvider. Fields never
 * set go out as null, and the parameter map is handed to the event as it stands.
 */
package com.fenmetix.libopensdk.bus

import android.content.Context
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.event.ApiEvent

/**
 * Builds API events (pay types, default login); broadcast() posts an ApiEvent.
 */
object Broadcast {

    fun buildEvent(): Builder = Builder()

    class Builder {
        private var apiId: ApiType? = null
        private var context: Context? = null
        private var bridge: Any? = null
        private val objMap = HashMap<String, Any?>()

        fun apiId(apiId: ApiType) = apply { this.apiId = apiId }
        fun context(context: Context?) = apply { this.context = context }
        fun bridge(bridge: Any?) = apply { this.bridge = bridge }
        // A repeated key keeps only the last value.
        fun withAny(key: String, value: Any?) = apply { objMap[key] = value }

        fun broadcast() = BusProvider.getInstance().post(ApiEvent(apiId, context, bridge, objMap))
    }
}
