/*
 * Routes the guest sign-in page: registered on the bus at construction, it handles each navigator
 * event whose page is GUEST by recording a guest-login analytics event and passing the event to
 * the inherited route with GuestLoginFragment; other pages are ignored.
 */
package com.fenmetix.opensdk.plugin

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.TrackEventType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.event.SignalTowerJava
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment

class GuestLogin : SignalTowerJava() {

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun login(event: NavigatorEvent) {
        if (event.pageId == UIPageType.GUEST) {
            AnalyticsTrackUtil.reportLogin(TrackEventType.opensdk_login_guest)

            super.route(event, UIPageType.GUEST,
                GuestLoginFragment::class.java)
        }
    }
}
