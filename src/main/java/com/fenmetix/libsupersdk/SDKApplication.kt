/*
 * Extends AnoApplication and adds nothing beyond calling its onCreate.
 */
package com.fenmetix.libsupersdk

import com.ano.gshell.AnoApplication

class SDKApplication : AnoApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
