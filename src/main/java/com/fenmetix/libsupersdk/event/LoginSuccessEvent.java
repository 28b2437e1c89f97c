/*
 * A data-free event; its class alone picks which @Subscribe handlers run.
 */
package com.fenmetix.libsupersdk.event;

public class LoginSuccessEvent {
}
