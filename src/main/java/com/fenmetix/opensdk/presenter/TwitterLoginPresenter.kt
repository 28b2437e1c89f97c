/*
 * Adds the Twitter request-token step, which reports to both the login view and the Twitter view.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.ui.TwitterView

interface TwitterLoginPresenter : ThirdPartyLoginPresenter {
    fun requestToken(version: String, loginView: ILoginView?, twitterView: TwitterView)
}
