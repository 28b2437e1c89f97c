package com.fenmetix.opensdk.plugin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenmetix.libopensdk.util.AndroidUtil

/**
 * Creates the OpenSDK plugins once, on the main thread, before the first login or pay page: each
 * registers itself on the bus. A plugin is created only when the manifest enables its type (the
 * meta-data the init config is filtered with).
 */
object OpenSDKPlugins {
    private var created = false

    fun createOnce(context: Context) {
        val appContext = context.applicationContext
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { createOnce(appContext) }
            return
        }
        if (created) return
        created = true
        fun enabled(type: String) = AndroidUtil.getAppMetaData(appContext, type).toBoolean()
        // sign-in
        if (enabled("Guest")) GuestLogin()
        if (enabled("EmailCode")) EmailCodeLogin()
        if (enabled("Google")) Google()
        if (enabled("Facebook")) Facebook()
        if (enabled("VK")) VKLogin()
        if (enabled("PlayGames")) PlayGamesLogin()
        // pay
        if (enabled("GooglePlay")) GooglePlay()
        if (enabled("Xsolla")) Xsolla()
        if (enabled("WorldPay")) WorldPay()

        // user center
        UserCenter()

    }
}
