/*
 * Logs a stored account back in for the given activity.
 */
package com.fenmetix.opensdk.presenter

import android.app.Activity
import com.fenmetix.libopensdk.repository.dao.User

interface QuickLoginPresenter {
    fun login(activity: Activity, user: User?)
}
