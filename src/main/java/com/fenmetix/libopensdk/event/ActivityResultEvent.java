package com.fenmetix.libopensdk.event;

import android.content.Context;
import android.content.Intent;

/**
 * An activity result of the game activity (the results of the OpenSDK login and pay activities).
 * The bus delivers by exact class, so the login/pay subclasses do not reach subscribers of this one.
 */
public class ActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent intent;
    private Context context;

    public ActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
