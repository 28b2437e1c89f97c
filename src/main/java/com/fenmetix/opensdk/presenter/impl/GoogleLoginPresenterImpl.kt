/*
 * Runs a Google login check: it shows the view's waiting state, then sends uid, token, version and
 * extra to a Google login interactor. That interactor's callback reports to the same view. The
 * interactor is created once per presenter with its own ApiClient.
 */
package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.domain.interactor.impl.GoogleLoginInteractorImpl

class GoogleLoginPresenterImpl(executor: Executor, mainThread: MainThread) : AbstractPresenter(executor, mainThread),
    ThirdPartyLoginPresenter {
    private val googleLoginInteraction = GoogleLoginInteractorImpl(executor, mainThread, ApiClient())
    override fun loginCheck(
        displayName: String,
        uid: String,
        token: String,
        version: String,
        loginView: ILoginView?,
        extra: String?
    ) {
        loginView?.onLoginWaiting(displayName)
        // Unlike the Facebook and Line presenters, extra is forwarded to the interactor here.
        googleLoginInteraction.login(uid, token, version, extra, GoogleLoginCallback(loginView))

    }

}
