/*
 * Logs in through the server with a third-party account. OAuthLoginInteractor builds one request
 * from the provider's user id, token and SDK version, and hands it with the page type to the login
 * base's request. The Facebook and Line subclasses only fix that page type. The oauth_type sent is
 * read from the same page type, so each subclass decides what the server is told.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.UserResponse
import java.util.HashMap

/**
 * Login with a provider's token, like GoogleLoginInteractorImpl: the page's auth type is the oauth_type.
 */
open class OAuthLoginInteractor(
    executor: Executor,
    mainThread: MainThread,
    responseRepository: ResponseRepository,
    private val pageId: UIPageType
) : AbstractLoginInteractor(executor, mainThread, responseRepository) {
    fun login(uid: String, token: String, version: String, callback: Interactor.Callback<UserResponse>) {
        // One pageId serves as both the request's page and the source of its oauth_type, so the
        // two can never disagree.
        request(pageId, HashMap<String, Any>().apply {
            put("oauth_type", pageId.authType)
            put("access_token", token)
            put("platform_uid", uid)
            put("platform_version", version)
        }, callback)
    }
}

class FacebookLoginInteractorImpl(executor: Executor, mainThread: MainThread, responseRepository: ResponseRepository) :
    OAuthLoginInteractor(executor, mainThread, responseRepository, UIPageType.FACEBOOK)

class LineLoginInteractorImpl(executor: Executor, mainThread: MainThread, responseRepository: ResponseRepository) :
    OAuthLoginInteractor(executor, mainThread, responseRepository, UIPageType.LINE)
