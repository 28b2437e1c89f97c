package com.fenmetix.libopensdk.event;

/**
 * Posted when the login activity is destroyed.
 */
public class LoginActivityDestroyEvent {
}
