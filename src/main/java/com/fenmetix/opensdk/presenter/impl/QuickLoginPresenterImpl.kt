/*
 * Turns a stored user into a login through the presenter's own quick-login interactor. It first
 * shows the waiting state with the user's name. It then sends the user with this device's client
 * id and the guest page's stored temp id, and passes the server's answer straight to the login
 * view. A null user fails at once with the default error, and no request is made.
 */
package com.fenmetix.opensdk.presenter.impl

import android.app.Activity
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.OpenSDKUtil
import com.fenmetix.libopensdk.util.SharedPrefsUtil
import com.fenmetix.opensdk.domain.impl.QuickLoginInteractorImpl
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment
import com.fenmetix.opensdk.presenter.QuickLoginPresenter

/**
 * Logs in again with a stored account: its token is refreshed by the server (an expired one fails with
 * the TOKEN_EXPIRED code as message).
 */
class QuickLoginPresenterImpl(executor: Executor, mainThread: MainThread, private val loginView: ILoginView) :
    AbstractPresenter(executor, mainThread), QuickLoginPresenter {
    private val quickLoginInteractor = QuickLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun login(activity: Activity, user: User?) {
        if (user == null) {
            loginView.onLoginFail(ErrorUtil.defaultError())
            return
        }
        // The waiting state is shown before the request, so the view names the account being used
        // while the request runs.
        loginView.onLoginWaiting(user.name)
        // the guest id the guest page keeps (its last nickname)
        val tempId = SharedPrefsUtil.getString(activity, GuestLoginFragment.GUEST_SP_FILE, GuestLoginFragment.TEMP_ID, "")
        // The temp id is an empty string when the guest page never stored one.
        quickLoginInteractor.login(user, OpenSDKUtil.getUniqueClientId(activity), tempId,
            object : Interactor.Callback<UserResponse> {
                override fun success(t: UserResponse) {
                    loginView.onLoginSuccess(t)
                }

                override fun fail(error: ApiError) {
                    loginView.onLoginFail(error)
                }
            })
    }
}
