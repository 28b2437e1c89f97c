/*
 * Turns bus plugin events of one type into Crashlytics non-fatal reports, using the event's Log
 * parameter as the message of a recorded RuntimeException. The instance joins the bus only when
 * built on the main thread.
 */
package com.fenmetix.supersdk.plugin

import android.os.Looper
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.PluginEvent

class AndFirebaseCustomLog {
    private val FIREBASE_CUSTOMLOG_TYPE = "UploadFirebaseCustomLog"
    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun uploadCustomLog(event: PluginEvent) {
        when (event.type) {
            FIREBASE_CUSTOMLOG_TYPE -> {
                //just report a runtime exception
                val customlog = event.getParams("Log")
                // A null or empty Log parameter records nothing.
                if(customlog.isNullOrEmpty()){return;}
                Firebase.crashlytics.recordException(RuntimeException(customlog))
            }
        }
    }
}
