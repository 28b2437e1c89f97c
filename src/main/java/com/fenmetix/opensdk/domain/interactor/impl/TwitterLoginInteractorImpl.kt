/*
 * Runs the server side of Twitter sign-in in two separate calls that share no state. login posts
 * to the request-token endpoint directly through the response repository, has the reply parsed as
 * a TwitterRequestToken, and passes it on only when its status says ok. loginCheck goes through
 * the login base's request like the other logins. The caller carries the token from the first call
 * to the second.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.api.AbstractHandler
import com.fenmetix.libopensdk.architecture.domain.configuration.Config
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.opensdk.model.TwitterRequestToken
import java.util.HashMap

/**
 * Twitter's three-legged OAuth: login asks the server for a request token; loginCheck sends the
 * authorized token with its verifier.
 */
class TwitterLoginInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    private val responseRepository: ResponseRepository,
) : AbstractLoginInteractor(executor, mainThread, responseRepository) {

    fun login(version: String, callback: Interactor.Callback<TwitterRequestToken>) {
        responseRepository.doPost(Config.REQUEST_LOGIN_TOKEN, HashMap<String, Any>().apply {
            put("oauth_type", DataKeys.AuthType.TWITTER)
            put("platform_version", version)
        }, object : ConnectApi.Callback<TwitterRequestToken>() {
            override fun onSuccess(token: TwitterRequestToken) {
                // The status is compared without regard to case, so "OK" also passes. Any other
                // status, including a null one, becomes a failure built from errorMsg.
                if ("ok".equals(token.status, ignoreCase = true)) {
                    callback.success(token)
                } else {
                    callback.fail(ErrorUtil.responseError(token.errorMsg))
                }
            }

            override fun onFail(error: ApiError) {
                // Connection failures reach the caller unchanged.
                callback.fail(error)
            }
        }, AbstractHandler(TwitterRequestToken::class.java))
    }

    fun loginCheck(uid: String, token: String, version: String, callback: Interactor.Callback<UserResponse>) {
        // The uid argument is sent as the auth token and token as the verifier, so callers must
        // pass them in that order.
        request(UIPageType.TWITTER, HashMap<String, Any>().apply {
            put("oauth_type", DataKeys.AuthType.TWITTER)
            put(DataKeys.Twitter.AUTH_TOKEN, uid)
            put(DataKeys.Twitter.AUTH_VERIFIER, token)
            put("platform_version", version)
        }, callback)
    }
}
