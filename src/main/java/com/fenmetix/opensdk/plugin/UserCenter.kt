package com.fenmetix.opensdk.plugin

import android.app.Activity
import android.content.Intent
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.opensdk.ui.UserCenterActivity

/**
 * Opens the user center (OpenSDKInst.userCenter): the init config's page URL with the requested page and
 * the game's role, started for result as OpenSDKLogin's request, which hands its results to the game.
 */
class UserCenter {

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun open(event: NavigatorEvent) {
        if (event.pageId == UIPageType.USER_CENTER) {
            val url = InitConfigRepository.getUserCenterConfig()?.centerUrl + "?" + DataKeys.User.PAGE + "=" +
                    event.strMap[DataKeys.User.USER_CENTER_PAGE]
            val intent = Intent(event.context, UserCenterActivity::class.java)
                .putExtra(UserCenterActivity.URL, url)
                .putExtra(DataKeys.User.ROLE_INFO, event.getObj(DataKeys.User.ROLE_INFO) as GameRoleInfo)
            (event.context as Activity).startActivityForResult(intent, OpenSDKLogin.REQUEST_CODE)
        }
    }
}
