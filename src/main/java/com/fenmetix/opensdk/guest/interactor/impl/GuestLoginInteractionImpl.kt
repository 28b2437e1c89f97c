/*
 * Implements guest sign-in by turning the temporary id, version, client id and auto-guest flag
 * into a parameter map tagged with the GUEST page type. login hands that map to the inherited
 * request method to get a UserResponse. checkGuestLogin hands an identical map to
 * reqCheckGuestLogin to get a GuestLoginStatus.
 */
package com.fenmetix.opensdk.guest.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.GuestLoginStatus
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.guest.interactor.GuestLoginInteraction
import java.util.HashMap

class GuestLoginInteractionImpl(
    threadExecutor: Executor,
    mainThread: MainThread,
    responseRepository: ResponseRepository,
) : AbstractLoginInteractor(threadExecutor, mainThread, responseRepository), GuestLoginInteraction {
    override fun login(tempId: String, version: String, clientId: String, isAutoGuest: Boolean, callback: Interactor.Callback<UserResponse>) {
        request(UIPageType.GUEST, HashMap<String, Any>().apply {
            put("oauth_type", "Guest")
            put("temp_id", tempId)
            put("platform_version", version)
            put("clientId", clientId)
            // The flag goes in as a Boolean rather than text, which the Any-typed map allows.
            put("autoGuestMode", isAutoGuest)
        }, callback)
    }

    override fun checkGuestLogin(tempId: String, version: String, clientId: String, isAutoGuest: Boolean, callback: Interactor.Callback<GuestLoginStatus>) {
        // Builds the same five entries as login, so a key added or renamed there must be mirrored
        // here for both calls to describe the guest alike.
        reqCheckGuestLogin(UIPageType.GUEST, HashMap<String, Any>().apply {
            put("oauth_type", "Guest")
            put("temp_id", tempId)
            put("platform_version", version)
            put("clientId", clientId)
            put("autoGuestMode", isAutoGuest)
        }, callback)
    }
}
