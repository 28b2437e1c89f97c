/*
 * Sends a Play Games uid and token to the backend through its interactor and reports the result to
 * an optional view. The display name is only shown as the waiting message before the request.
 * Success and failure are passed to the view unchanged, with no local storage or checks.
 */
package com.fenmetix.opensdk.playgames.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.playgames.domain.interactor.impl.PlayGamesLoginInteractorImpl

/**
 * PlayGames登录Presenter
 */
class PlayGamesLoginPresenterImpl (executor: Executor, mainThread: MainThread) : AbstractPresenter(executor, mainThread),
        ThirdPartyLoginPresenter {

    /**
     * Each presenter builds its own interactor with a new ApiClient, sharing the executor and main
     * thread it was given.
     */
    private val playGamesLoginInteraction: PlayGamesLoginInteractorImpl = PlayGamesLoginInteractorImpl(executor, mainThread,
            ApiClient())

    override fun loginCheck(displayName: String, uid: String, token: String, version: String, loginView: ILoginView?, extra: String?) {
        // Called before the request starts, so the view always enters the waiting state first,
        // even when the request fails.
        loginView?.onLoginWaiting(displayName)
        playGamesLoginInteraction.login(uid, token, version, object : Interactor.Callback<UserResponse> {
            override fun success(userResponse: UserResponse) {
                loginView?.onLoginSuccess(userResponse)
            }

            override fun fail(error: ApiError) {
                loginView?.onLoginFail(error)
            }
        })
    }

}
