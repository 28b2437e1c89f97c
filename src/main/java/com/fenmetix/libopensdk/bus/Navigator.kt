/*
 * Gathers a page request and posts it on BusProvider in one of two forms. broadcast() sends pageId
 * to every NavigatorEvent subscriber, while route() sends the fragment class as a RouteEvent,
 * which carries no pageId. Both hand over the builder's own string and object maps, so a builder
 * reused after a call shares those maps with the event already posted.
 */
package com.fenmetix.libopensdk.bus

import android.content.Context
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.event.RouteEvent

/**
 * Builds page events: broadcast() posts a NavigatorEvent to every page handler (plugins, login host);
 * route() asks the login host to show the given fragment class (a RouteEvent, no NavigatorEvent).
 */
object Navigator {

    fun buildEvent(): Builder = Builder()

    class Builder {
        private var pageId: UIPageType? = null
        private var context: Context? = null
        private var bridge: Any? = null
        private var fragment: Class<out Fragment>? = null
        private val strMap = HashMap<String, String>()
        private val objMap = HashMap<String, Any?>()

        fun pageId(pageId: UIPageType) = apply { this.pageId = pageId }
        fun context(context: Context?) = apply { this.context = context }
        fun bridge(bridge: Any?) = apply { this.bridge = bridge }
        fun fragment(fragment: Class<out Fragment>) = apply { this.fragment = fragment }
        fun withStr(key: String, value: String) = apply { strMap[key] = value }
        // putAll overwrites keys already set by withStr with the values from the map.
        fun withStrMap(map: Map<String, String>) = apply { strMap.putAll(map) }
        fun withAny(key: String, value: Any?) = apply { objMap[key] = value }

        fun broadcast() = BusProvider.getInstance().post(NavigatorEvent(pageId, context, bridge, strMap, objMap))

        // fragment stays null unless fragment() was called before route().
        fun route() = BusProvider.getInstance().post(RouteEvent(fragment, context, bridge, strMap, objMap))
    }
}
