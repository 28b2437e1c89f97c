package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.model.TwitterRequestToken
import com.fenmetix.opensdk.ui.TwitterView

/**
 * Hands the server's answer to a third-party login check to the view (none in bind mode).
 */
open class LoginCheckCallback(private val loginView: ILoginView?) : Interactor.Callback<UserResponse> {
    override fun success(t: UserResponse) {
        loginView?.onLoginSuccess(t)
    }

    override fun fail(error: ApiError) {
        loginView?.onLoginFail(error)
    }
}

class FacebookLoginCallback(loginView: ILoginView?) : LoginCheckCallback(loginView)

class GoogleLoginCallback(loginView: ILoginView?) : LoginCheckCallback(loginView)

class LineLoginCallback(loginView: ILoginView?) : LoginCheckCallback(loginView)

/**
 * The Twitter request token goes to the Twitter view (which opens the authorize page); a failure to the
 * login view.
 */
class RequestTokenCallback(private val twitterView: TwitterView, private val loginView: ILoginView?) :
    Interactor.Callback<TwitterRequestToken> {
    override fun success(t: TwitterRequestToken) {
        twitterView.onRequestToken(t.oauthToken ?: "", t.authorizeUrl ?: "")
    }

    override fun fail(error: ApiError) {
        loginView?.onLoginFail(error)
    }
}
