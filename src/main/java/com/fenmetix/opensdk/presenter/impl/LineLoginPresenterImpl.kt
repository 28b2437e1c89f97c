/*
 * Runs a Line login check: it shows the view's waiting state, then sends uid, token and version to
 * a Line login interactor. That interactor's callback reports back to the same view. The
 * interactor is created once per presenter with its own ApiClient.
 */
package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.domain.interactor.impl.LineLoginInteractorImpl

class LineLoginPresenterImpl(executor: Executor, mainThread: MainThread) :
    AbstractPresenter(executor, mainThread), ThirdPartyLoginPresenter {
    private val loginInteraction = LineLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun loginCheck(
        displayName: String,
        uid: String,
        token: String,
        version: String,
        loginView: ILoginView?,
        extra: String?
    ) {
        loginView?.onLoginWaiting(displayName)

        // extra is not passed on; only uid, token and version reach the interactor.
        loginInteraction.login(uid, token, version, LineLoginCallback(loginView))
    }
}
