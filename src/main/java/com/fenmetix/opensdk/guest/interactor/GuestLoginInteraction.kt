/*
 * Contract for guest sign-in by temporary id. login yields a UserResponse, while checkGuestLogin
 * takes the same arguments and yields a GuestLoginStatus instead.
 */
package com.fenmetix.opensdk.guest.interactor

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.model.GuestLoginStatus
import com.fenmetix.libopensdk.model.UserResponse

interface GuestLoginInteraction : Interactor {
    /**
     * The implementation sends isAutoGuest as autoGuestMode.
     */
    fun login(tempId: String, version: String, clientId: String, isAutoGuest: Boolean, callback: Interactor.Callback<UserResponse>)
    fun checkGuestLogin(
        tempId: String,
        version: String,
        clientId: String,
        isAutoGuest: Boolean,
        callback: Interactor.Callback<GuestLoginStatus>,
    )
}
