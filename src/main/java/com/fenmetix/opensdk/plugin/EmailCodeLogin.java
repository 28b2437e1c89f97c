/*
 * Routes navigation events to the email-code login screen. It registers on the bus in its
 * constructor, and every NavigatorEvent goes to the base route with EMAIL_CODE mapped to
 * EmailFragment. An analytics event is logged only when the target page is EMAIL_CODE.
 */
package com.fenmetix.opensdk.plugin;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.TrackEventType;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.event.SignalTowerJava;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.opensdk.emailcode.ui.EmailFragment;

public class EmailCodeLogin extends SignalTowerJava {

	public EmailCodeLogin() {
		BusProvider.getInstance().register(this);
	}

	@Subscribe
	public void navigate(NavigatorEvent navigatorEvent) {
		if (navigatorEvent.getPageId() == UIPageType.EMAIL_CODE) {
			AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_email);
		}

		// route receives every event, including those aimed at other pages, together with the page
		// and fragment pair.
		super.route(navigatorEvent, UIPageType.EMAIL_CODE, EmailFragment.class);
	}
}
