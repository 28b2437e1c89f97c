package com.fenmetix.libopensdk.service.login.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView

/**
 * Checks a third-party sign-in with the server. displayName is only shown while waiting; uid is the
 * account id at the provider.
 */
interface ThirdPartyLoginPresenter {
    fun loginCheck(displayName: String, uid: String, token: String, version: String, loginView: ILoginView?, extra: String?)
}
