package com.fenmetix.libopensdk.event;

import android.content.Context;

/**
 * Posted when an OpenSDK activity is created; plugins set up their clients with its context.
 */
public class CreateEvent {
    private final Context context;

    public CreateEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
