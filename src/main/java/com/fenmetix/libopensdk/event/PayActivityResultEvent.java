package com.fenmetix.libopensdk.event;

import android.content.Intent;

/**
 * An activity result received by the pay activity.
 */
public class PayActivityResultEvent extends ActivityResultEvent {
    public PayActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        super(requestCode, resultCode, intent);
    }
}
