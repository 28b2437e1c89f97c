/*
 * Checks a VK login: the view shows its waiting state, then the VK interactor sends the uid, token
 * and version, and LoginCheckCallback carries the answer back to that view.
 */
package com.fenmetix.opensdk.vk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.presenter.impl.LoginCheckCallback
import com.fenmetix.opensdk.vk.domain.interactor.impl.VKLoginInteractorImpl

/**
 * VK登录Presenter
 */
class VKLoginPresenterImpl(executor: Executor, mainThread: MainThread) : AbstractPresenter(executor, mainThread),
    ThirdPartyLoginPresenter {
    /**
     * Built once per presenter on a new ApiClient.
     */
    private val vkLoginInteraction = VKLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun loginCheck(displayName: String, uid: String, token: String, version: String, loginView: ILoginView?, extra: String?) {
        loginView?.onLoginWaiting(displayName)
        // displayName goes only to the waiting view, and extra is not used.
        vkLoginInteraction.login(uid, token, version, LoginCheckCallback(loginView))
    }
}
