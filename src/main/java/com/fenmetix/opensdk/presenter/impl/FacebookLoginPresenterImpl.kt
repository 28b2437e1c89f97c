/*
 * Runs a Facebook login check: it first shows the view's waiting state, then sends uid, token and
 * version to a Facebook login interactor. That interactor's callback reports to the same view. The
 * interactor is built once per presenter with its own ApiClient.
 */
package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.domain.interactor.impl.FacebookLoginInteractorImpl

class FacebookLoginPresenterImpl(executor: Executor, mainThread: MainThread) : AbstractPresenter(executor, mainThread), ThirdPartyLoginPresenter {
    private val facebookLoginInteraction = FacebookLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun loginCheck(
        displayName: String,
        uid: String,
        token: String,
        version: String,
        loginView: ILoginView?,
        extra: String?
    ) {
        // With a null view the waiting call is skipped, but the login request is still sent.
        loginView?.onLoginWaiting(displayName)

        facebookLoginInteraction.login(uid, token, version, FacebookLoginCallback(loginView))
    }

}
