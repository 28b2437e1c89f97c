/*
 * Drives Twitter login through one shared interactor with two entry points. requestToken starts
 * the interactor's login with only the version and reports to both the Twitter view and the login
 * view. loginCheck shows the waiting state, then sends uid, token and version for verification.
 * Each call gets a fresh callback object bound to the views passed in.
 */
package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.opensdk.domain.interactor.impl.TwitterLoginInteractorImpl
import com.fenmetix.opensdk.presenter.TwitterLoginPresenter
import com.fenmetix.opensdk.ui.TwitterView

class TwitterLoginPresenterImpl(
    executor: Executor,
    mainThread: MainThread
) : AbstractPresenter(executor, mainThread), TwitterLoginPresenter {
    private val twitterLoginInteraction = TwitterLoginInteractorImpl(executor, mainThread, ApiClient())
    override fun requestToken(version: String, loginView: ILoginView?, twitterView: TwitterView) {
        // No waiting state is shown here, unlike loginCheck.
        twitterLoginInteraction.login(version, RequestTokenCallback(twitterView, loginView))
    }

    override fun loginCheck(
        displayName: String,
        uid: String,
        token: String,
        version: String,
        loginView: ILoginView?,
        extra: String?
    ) {
        loginView?.onLoginWaiting(displayName)

        // extra is not forwarded; displayName is used only for the waiting state.
        twitterLoginInteraction.loginCheck(uid, token, version, LoginCheckCallback(loginView))
    }
}
