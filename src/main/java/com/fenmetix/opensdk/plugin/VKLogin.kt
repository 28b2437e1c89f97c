/*
 * Signs a user in with VK and reports the result through the inherited login helpers. A create
 * event builds the presenter, stores the context and initialises VK with a token-expiry handler. A
 * navigator event for the VK page stores the view and bind flag, marks a sign-in as pending and
 * starts VK login for offline and email scopes. The login activity result is passed to VK only
 * while that mark is set, and VK's callback then reports success or failure. The create event must
 * come first, as the callback and the result handler read mContext.
 */
package com.fenmetix.opensdk.plugin

import android.app.Activity
import android.content.Context

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.TrackEventType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.VKlogin.R
import com.fenmetix.opensdk.vk.presenter.impl.VKLoginPresenterImpl
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKTokenExpiredHandler
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope

class VKLogin : ThirdPartyLoginImpl() {

    init {
        BusProvider.getInstance().register(this)
    }

    private val callback = object : VKAuthCallback {
        override fun onLogin(token: VKAccessToken) {
            LogUtil.d("VK authorization success,userId:${token.userId}")
            // The token's email fills the name slot, and the numeric user id is turned into a
            // string.
            loginSucceed(presenter, token.email, "VK", token.userId.toString(), token.accessToken)
        }

        override fun onLoginFailed(errorCode: Int) {
            // The failure message is the string resource with the numeric error code appended
            // directly.
            loginFailed("${mContext.getString(R.string.opensdk_vk_oauth_failed)}$errorCode")
            LogUtil.d("VK authorization Failed :$errorCode")
        }
    }

    private lateinit var mContext: Context
    private var presenter: ThirdPartyLoginPresenter? = null
    // A VK sign-in started here that VK has not answered yet
    private var signingIn = false
    private val tokenTracker = object : VKTokenExpiredHandler {
        override fun onTokenExpired() {
            LogUtil.d("VK token expired")
        }
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        val threadExecutor = ThreadExecutor.getInstance()
        val mainThread = MainThreadImpl.getInstance()
        presenter = VKLoginPresenterImpl(threadExecutor, mainThread)
        // The double-bang throws if the create event carries no context.
        mContext = event.context!!
        VK.initialize(mContext)
        VK.addTokenExpiredHandler(tokenTracker)
    }

    @Subscribe
    fun login(event: NavigatorEvent) {
        if (event.pageId == UIPageType.VK) {
            AnalyticsTrackUtil.reportLogin(TrackEventType.opensdk_login_vk)

            val strMap = event.strMap
            isBindAccount = strMap?.get("isBindAccount").toBoolean()
            loginView = event.bridge as ILoginView?
            signingIn = true
            VK.login(event.context as Activity, arrayListOf(VKScope.OFFLINE, VKScope.EMAIL))
        }
    }

    @Subscribe
    fun onActivityResult(event: LoginActivityResultEvent) {
        // Only the result of the sign-in VK started is VK's; other sign-ins answer their own.
        if (!signingIn) return
        // The flag is cleared before handling, so a second result without a new login is ignored.
        signingIn = false
        // A VK sign-in left without an answer (null intent) is reported as a failure with 1001 appended
        // to the message.
        if (event.intent == null || !VK.onActivityResult(event.requestCode, event.resultCode,
                event.intent, callback)) {
            // This also covers VK.onActivityResult returning false, when VK does not accept the
            // result as its own.
            loginFailed("${mContext.getString(R.string.opensdk_vk_oauth_failed)}1001")
        }
    }
}
