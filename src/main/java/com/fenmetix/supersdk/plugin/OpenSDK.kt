/*
 * Adapts OpenSDK to SuperSDK's user and pay interfaces. init reads four manifest meta-data
 * settings and fetches OpenSDK's config; login and pay forward to OpenSDKInst and translate its
 * result codes into UserSDKCallback and PaySDKCallback calls. The activity saved by init is used
 * by every later call, so init has to run first. The methods taking a map read their arguments
 * from it by key.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libsupersdk.asdk.PaySDKCallback
import com.fenmetix.libsupersdk.asdk.UserSDKCallback
import com.fenmetix.libsupersdk.constants.ErrorAction
import com.fenmetix.libsupersdk.isdk.IPaySDK
import com.fenmetix.libsupersdk.isdk.IUserSDK
import com.fenmetix.libsupersdk.model.ErrorInfo
import com.fenmetix.libsupersdk.model.PaymentData
import com.fenmetix.opensdk.plugin.OpenSDKPlugins

/**
 * The SuperSDK channel (SDK id "OpenSDK"): SuperSDK's user and pay SDK, served by OpenSDK. Its public
 * fn(Map) methods are the channel functions SuperSDKInst.call reaches by name.
 */
class OpenSDK : IUserSDK, IPaySDK {
    private lateinit var activity: Activity
    /**
     * True from the start of a config fetch until its answer. An init arriving meanwhile is
     * ignored; one arriving after the answer fetches again.
     */
    private var fetching = false

    override fun init(activity: Activity) {
        // SuperSDKInst inits the user side and the pay side, which are this one object: one fetch at a time
        if (fetching) return
        fetching = true
        this.activity = activity
        OpenSDKPlugins.createOnce(activity)
        // A meta-data key missing from the manifest becomes an empty string.
        fun setting(key: String) = AndroidUtil.getAppMetaData(activity, key) ?: ""
        val config = StartConfig(setting("OPENSDK_GRANT_APP"), setting("OPENSDK_CHANNEL"),
            setting("OPENSDK_PUBLIC_KEY"), setting("OPENSDK_URL"))
        OpenSDKInst.fetchConfig(activity, config) { _, code, message ->
            fetching = false
            // Any other code is an init failure carrying the fetch's message.
            if (code == ResultCode.INIT_SUCCESS) UserSDKCallback.getInstance().initSuccess()
            else UserSDKCallback.getInstance().initFail(ErrorInfo(ErrorAction.SDK_INIT_FAILED, message))
        }
    }

    override fun login() {
        OpenSDKInst.login(activity) { user, code, message ->
            val callback = UserSDKCallback.getInstance()
            when (code) {
                // With a null user, both values passed on are null.
                ResultCode.LOGIN_SUCCESS -> callback.loginSuccess(user?.openId, user?.token)
                ResultCode.LOGIN_CANCEL -> callback.loginFail(ErrorInfo(ErrorAction.USER_CANCEL, message))
                ResultCode.LOGIN_FAIL -> callback.loginFail(ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, message))
                ResultCode.LOGOUT -> callback.logout()
                else -> {} // the user center's bind results concern its page alone
            }
        }
    }

    override fun pay(paymentData: PaymentData) {
        val info = paymentData.payInfo
        // The order copies SuperSDK's uid and pay info field by field; the last two fields stay
        // empty.
        val order = OpenSDKOrderInfo(paymentData.superSDKUid, info.cpOrderId, info.productId, info.productName,
            info.amount, info.currency, "", "")
        OpenSDKInst.pay(activity, order) { _, code, message ->
            when (code) {
                ResultCode.PAY_SUCCESS -> PaySDKCallback.getInstance().paySuccess(paymentData)
                // Only PAY_CANCEL counts as a user cancel; every other code, unknown ones
                // included, is reported as SDK_PAY_FAILED.
                ResultCode.PAY_CANCEL -> PaySDKCallback.getInstance().payFail(ErrorInfo(ErrorAction.USER_CANCEL, message))
                else -> PaySDKCallback.getInstance().payFail(ErrorInfo(ErrorAction.SDK_PAY_FAILED, message))
            }
        }
    }

    fun userCenter(param: Map<String, String>) {
        OpenSDKInst.userCenter(activity, GameRoleInfo(param["roleId"], param["roleName"]), param["page"] ?: "")
    }

    fun switchAccount(param: Map<String, String>) {
        OpenSDKInst.switchAccount(activity)
    }

    fun updateLanguage(param: Map<String, String>) {
        // Without a language entry the function returns and nothing changes.
        OpenSDKInst.updateLanguage(param["language"] ?: return)
    }
}
