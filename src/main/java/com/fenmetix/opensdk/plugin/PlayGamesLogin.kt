/*
 * Signs a player in through Play Games and reports the result through the inherited login helpers.
 * A navigator event for the PLAY_GAMES page initialises the Play Games SDK and stores the login
 * view and bind flag. It then chains three asynchronous steps: sign-in, a server-side access
 * request for the web client id read from app meta-data, and a lookup of the current player. Only
 * when all three succeed is loginSucceed called with the presenter built on the create event; each
 * failed step calls loginFailed with its own string resource and stops the chain.
 */
package com.fenmetix.opensdk.plugin

import android.app.Activity

import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.playgames.presenter.impl.PlayGamesLoginPresenterImpl
import com.fenmetix.opensdk.plugin.playgameslogin.R

class PlayGamesLogin : ThirdPartyLoginImpl() {

    companion object {
        /**
         * This is the meta-data key looked up in getServerAuthToken, not the client id itself.
         */
        private const val OAUTH_2_WEB_CLIENT_ID = "OAUTH_2_WEB_CLIENT_ID"
    }

    private var gamesSignInClient: GamesSignInClient? = null
    private var presenter: ThirdPartyLoginPresenter? = null

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        val threadExecutor = ThreadExecutor.getInstance()
        val mainThread = MainThreadImpl.getInstance()
        presenter = PlayGamesLoginPresenterImpl(threadExecutor, mainThread)
    }

    @Subscribe
    fun login(event: NavigatorEvent) {
        if (event.pageId == UIPageType.PLAY_GAMES) {
            // The cast throws if the event context is not an Activity.
            val mActivity: Activity = event.context as Activity
            PlayGamesSdk.initialize(mActivity)
            loginView = event.bridge as ILoginView?
            val strMap = event.strMap
            // A missing map or key gives false; only the string "true", in any letter case, gives
            // true.
            isBindAccount = strMap?.get("isBindAccount").toBoolean()

            // Create the client using the Activity as a context.
            gamesSignInClient = PlayGames.getGamesSignInClient(mActivity)
            // The isAuthenticated method exists on the AuthenticationResult,
            // so capture the result and test the flag.
            gamesSignInClient?.signIn()?.addOnSuccessListener { result ->
                if (result.isAuthenticated) {
                    // The activity is passed on because the later steps need it for clients,
                    // meta-data and error strings.
                    getServerAuthToken(mActivity)
                } else {
                    loginFailed(mActivity.getString(R.string.opensdk_play_games_authenticate_failed))
                }
            }?.addOnFailureListener{exception ->
                LogUtil.d("PlayGames Authenticate Failed:${exception.message}")
                loginFailed(mActivity.getString(R.string.opensdk_play_games_authenticate_failed))
            }
        }
    }

    private fun getServerAuthToken(mActivity: Activity) {
        // The web client ID comes from the app meta-data.
        val serverClientId: String? = AndroidUtil.getAppMetaData(mActivity, OAUTH_2_WEB_CLIENT_ID)
        // Both a missing and an empty value fail here, before any server request is made.
        if(serverClientId.isNullOrEmpty()) {
            loginFailed(mActivity.getString(R.string.opensdk_play_games_oauth_empty))
            return
        }
        // Request server-side access for the web client ID.
        gamesSignInClient?.requestServerSideAccess(serverClientId, /* forceRefreshToken= */false)?.addOnSuccessListener { serverAuthToken ->
            getCurrentPlayerId(mActivity, serverAuthToken)
        }?.addOnFailureListener { exception ->
            LogUtil.d("RequestServerSideAccess Failed:${exception.message}")
            loginFailed(mActivity.getString(R.string.opensdk_play_games_token_failed))
        }
    }

    private fun getCurrentPlayerId(mActivity: Activity, serverAuthToken: String) {
        val playersClient = PlayGames.getPlayersClient(mActivity)
        playersClient.currentPlayer.addOnSuccessListener { player: Player ->
            LogUtil.d("${player.displayName} is logging in")
            // The display name, the "PlayGames" label, the player id and the server auth token
            // from the previous step make up the login.
            loginSucceed(presenter, player.displayName, "PlayGames", player.playerId, serverAuthToken)
        }.addOnFailureListener { exception ->
            LogUtil.d("GetCurrentPlayerId Failed:${exception.message}")
            loginFailed(mActivity.getString(R.string.opensdk_play_games_playerId_failed))
        }
    }
}
