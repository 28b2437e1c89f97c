/*
 * Runs guest login in two network steps: it first asks the server whether guest login is allowed
 * for this temp id and device, and only then performs the login. The device id from OpenSDKUtil is
 * read once and passed to both steps. Results reach the optional view through its waiting, success
 * and fail callbacks. A refusal does not call the view; it broadcasts a navigation event to all
 * pages instead.
 */
package com.fenmetix.opensdk.guest.presenter.impl

import android.content.Context
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.GuestLoginStatus
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.OpenSDKUtil
import com.fenmetix.libopensdk.util.SharedPrefsUtil
import com.fenmetix.opensdk.guest.interactor.impl.GuestLoginInteractionImpl
import com.fenmetix.opensdk.guest.presenter.GuestLoginPresenter
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment
import com.fenmetix.opensdk.plugin.guestlogin.R

class GuestLoginImpl(executor: Executor, mainThread: MainThread) : AbstractPresenter(executor, mainThread), GuestLoginPresenter {

    private val loginInteraction: GuestLoginInteractionImpl = GuestLoginInteractionImpl(executor, mainThread, ApiClient())

    override fun login(context: Context, tempId: String, isAutoGuest: Boolean, version: String, loginView: ILoginView?) {
        val clientId = OpenSDKUtil.getUniqueClientId(context)
        loginInteraction.checkGuestLogin(tempId, version, clientId, isAutoGuest, object : Interactor.Callback<GuestLoginStatus> {
            override fun success(t: GuestLoginStatus) {
                // Records the server's answer in a shared flag before branching, so the flag is
                // set whether or not login goes ahead.
                OpenSDKUtil.CAN_GUEST_LOGIN = t.guestLogin
                if (t.guestLogin) {
                    loginInternal(context, tempId, clientId, isAutoGuest, version, loginView)
                } else {
                    // The view gets no callback on this path; only this broadcast, with an empty
                    // string map, follows a refusal.
                    Navigator.buildEvent()
                        .pageId(UIPageType.ALL)
                        .withStrMap(emptyMap())
                        .broadcast()
                }
            }

            override fun fail(error: ApiError) {
                loginView?.onLoginFail(error)
            }
        })
    }

    /**
     * Reached only after the check allowed guest login; the same tempId, clientId, mode and
     * version from the check are sent again.
     */
    private fun loginInternal(context: Context, tempId: String, clientId: String, isAutoGuest: Boolean, version: String, loginView: ILoginView?) {
        if (loginView != null) {
            val nickName = context.getString(R.string.opensdk_guest_nickname)
            // The resource string acts as a format pattern with tempId as its argument, so an
            // empty tempId still yields a message.
            val message = String.format(nickName, tempId)
            loginView.onLoginWaiting(message)
        }

        loginInteraction.login(tempId, version, clientId, isAutoGuest, object : Interactor.Callback<UserResponse> {
            override fun success(userResponse: UserResponse) {
                val nickname = userResponse.user?.extra?.nickname
                // Saves the nickname under the key the fragment reads as its temp id, so the next
                // login sends this value; a missing nickname makes this null.
                SharedPrefsUtil.putString(context, GuestLoginFragment.GUEST_SP_FILE, GuestLoginFragment.TEMP_ID, nickname)
                // Set before the view sees the response, so guest logins always reach it with
                // needBind 0.
                userResponse.needBind = 0
                loginView?.onLoginSuccess(userResponse)
            }

            override fun fail(error: ApiError) {
                loginView?.onLoginFail(error)
            }
        })
    }
}
