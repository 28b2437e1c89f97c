package com.fenmetix.libopensdk.event;

import android.content.Intent;

/**
 * An activity result received by the login activity (or the user center).
 */
public class LoginActivityResultEvent extends ActivityResultEvent {
    public LoginActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        super(requestCode, resultCode, intent);
    }
}
