/*
 * Implements Google sign-in by packing the uid, token, version and optional extra into a parameter
 * map. It hands that map, tagged with the GOOGLE page type and together with the callback, to the
 * request method inherited from AbstractLoginInteractor. The oauth_type entry is fixed to "Google"
 * for every call.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.domain.interactor.GoogleLoginInteractor
import java.util.HashMap

class GoogleLoginInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    responseRepository: ResponseRepository,
) : AbstractLoginInteractor(executor, mainThread, responseRepository), GoogleLoginInteractor {
    override fun login(uid: String, token: String, version: String, extra: String?, callback: Interactor.Callback<UserResponse>) {
        request(UIPageType.GOOGLE, HashMap<String, Any>().apply {
            put("oauth_type", "Google")
            put("access_token", token)
            put("platform_uid", uid)
            put("platform_version", version)
            // A null extra is sent as an empty string, so the user_extra key is present in every
            // request.
            put("user_extra", extra ?: "")
        }, callback)
    }
}
