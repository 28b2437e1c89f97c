/*
 * Carries no data; BusProvider dispatches it by its exact class only.
 */
package com.fenmetix.libsupersdk.event;

public class LoginEvent {
}
