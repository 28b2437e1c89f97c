/*
 * Declares the one call a guest login screen makes, passing its stored id, mode, version and view.
 */
package com.fenmetix.opensdk.guest.presenter

import android.content.Context
import com.fenmetix.libopensdk.architecture.ui.ILoginView

interface GuestLoginPresenter {

    fun login(context: Context, tempId: String, isAutoGuest: Boolean,version: String, loginView: ILoginView?)
}
