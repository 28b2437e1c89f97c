/*
 * Contract for signing in with a Google uid and token, reporting the resulting UserResponse
 * through the callback.
 */
package com.fenmetix.opensdk.domain.interactor

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.model.UserResponse

interface GoogleLoginInteractor : Interactor {
    fun login(uid: String, token: String, version: String, extra: String?, callback: Interactor.Callback<UserResponse>)
}
