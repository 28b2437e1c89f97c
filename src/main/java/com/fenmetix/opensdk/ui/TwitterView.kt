package com.fenmetix.opensdk.ui

/**
 * Opens Twitter's authorize page for the request token; its callback then gives the verifier for
 * TwitterLoginPresenter.loginCheck.
 */
interface TwitterView {
    fun onRequestToken(oauthToken: String, authorizeUrl: String)
}
