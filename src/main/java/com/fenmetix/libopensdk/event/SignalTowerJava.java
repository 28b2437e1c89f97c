package com.fenmetix.libopensdk.event;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.constant.UIPageType;

/**
 * Base of the page plugins: route() shows the plugin's fragment in the login host when the event is
 * for the plugin's page, with the event's parameters.
 */
public class SignalTowerJava {

    public void route(NavigatorEvent event, UIPageType page, Class<? extends Fragment> fragment) {
        if (event.getPageId() == page) {
            BusProvider.getInstance().post(new RouteEvent(fragment, event.getContext(), event.getBridge(),
                    event.getStrMap(), event.getObjMap()));
        }
    }
}
