package com.fenmetix.supersdk.listener;

/**
 * Hears the server's notch data of this model (JSON), "" when there is none.
 */
public interface NotchScreenListener {
    void setNotchScreen(String result);
}
