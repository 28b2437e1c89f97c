/*
 * Bridges a native user-center screen and the H5 page in a WebView. init pushes device, app, user
 * and role fields as one JSON string into a named JavaScript function. bindAccount stores a JS
 * callback name and broadcasts a navigation event for the matching sign-in page. bindAccountResult
 * later turns the returned BindEvent into JSON and calls that stored name. bindCallBack is the
 * only state shared between the two bind calls, so bindAccount has to run first or the reply goes
 * to the initial name. Scripts are sent as javascript: URLs through loadUrl on the UI thread, and
 * nothing is sent when webView is null.
 */
package com.fenmetix.opensdk.presenter

import android.webkit.WebView

import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.BindEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.JSONUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.ui.UserCenterActivity

class UserCenterPresenterImpl(private val webView: WebView?, private val activity: UserCenterActivity) :
    UserCenterPresenter {

    /**
     * Set by each bindAccount call, so a later call replaces the callback name that
     * bindAccountResult will use.
     */
    private var bindCallBack: String = ""

    override fun init(method: String, user: User?, roleInfo: GameRoleInfo?) {
        sendMsgToWebInMain(method, user, roleInfo)
    }

    //from sdk sendMessage to h5
    private fun sendMsgToWebInMain(method: String, user: User?, role: GameRoleInfo?) {
        if (webView != null) {
            // WebView calls must run on the UI thread, so the whole map build and load is posted
            // there.
            activity.runOnUiThread {
                try {
                    val map = HashMap<String, String>()
                    val platform = "Android"
                    map["platform"] = platform
                    map["device_type"] = platform
                    map["channel"] = OpenSDKInst.channel()
                    map["app_id"] = OpenSDKInst.grantApp()
                    map["public_key"] = OpenSDKInst.publicKey()
                    map["device_id"] = OpenSDKInst.deviceId()
                    map["language"] = OpenSDKInst.config().language
                    map["nick_name"] = user?.name ?: ""
                    map["token"] = user?.token ?: ""
                    map["user_id"] = user?.userId ?: ""
                    map["open_id"] = user?.openId ?: ""
                    map["mobile"] = ""
                    map["role_id"] = role?.roleId ?: ""
                    map["role_name"] = role?.roleName ?: ""
                    // Comma-joined authType of every stored sign-in record, e.g. two records
                    // "google" and "facebook" give "google,facebook"; no records give an empty
                    // string.
                    map["login_types"] = SignInRepository.findAll().joinToString(",") { it.authType }
                    // e.g. method onInit with JSON {"a":"b"} yields
                    // javascript:onInit('{"a":"b"}'); escapeJs stops quotes or backslashes in the
                    // JSON from closing the literal.
                    val msg = "javascript:$method('${escapeJs(JSONUtil.mapToJsonStr(map))}')"
                    LogUtil.d(msg)
                    webView.loadUrl(msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun bindAccount(callBackMethod: String, type: UIPageType, bindList: List<SignInInfo>) {
        bindCallBack = callBackMethod

        // Every entry whose pageId equals type broadcasts, so duplicates open more than once and
        // no match opens nothing.
        for (item in bindList) {
            //传一个参数，区分是登录还是绑定
            if (item.pageId == type) {
                Navigator.buildEvent()
                    .pageId(item.pageId)
                    .context(activity)
                    .withStr("isBindAccount", "true")
                    .broadcast()
            }
        }
    }

    override fun bindAccountResult(event: BindEvent) {
        val map = HashMap<String, String>()

        val oauthType = event.getData("oauth_type")
        map["oauth_type"] = oauthType
        val platformVersion = event.getData("platform_version")
        map["platform_version"] = platformVersion
        val bindMessage = event.getData("bindMessage")
        map["bindMessage"] = bindMessage

        val extra = event.getData("user_extra")
        map["user_extra"] = extra

        // For Twitter the uid and token are sent under oauth_token and oauth_verifier; every other
        // key stays the same.
        if (oauthType == "Twitter") {
            val uid = event.getData("platform_uid")
            map["oauth_token"] = uid
            val token = event.getData("access_token")
            map["oauth_verifier"] = token
        } else {
            val uid = event.getData("platform_uid")
            map["platform_uid"] = uid
            val token = event.getData("access_token")
            map["access_token"] = token
        }

        val result = JSONUtil.mapToJsonStr(map)

        sendMsgToWeb(bindCallBack, result)
    }

    /**
     * The script is built and logged on the calling thread; only loadUrl is posted to the UI
     * thread, with no try/catch.
     */
    private fun sendMsgToWeb(method: String, msg: String) {
        if (webView != null) {
            val message = "javascript:$method('${escapeJs(msg)}')"
            LogUtil.d(message)
            activity.runOnUiThread {
                webView.loadUrl(message)
            }
        }
    }

    // keeps the payload inside the single-quoted JS string literal
    private fun escapeJs(s: String): String = s.replace("\\", "\\\\").replace("'", "\\'")
}
