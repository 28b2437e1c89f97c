package com.fenmetix.libsupersdk.event;

import android.content.Context;

/**
 * Posted by the game activity when it is created; the plugins take their Activity from it.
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
