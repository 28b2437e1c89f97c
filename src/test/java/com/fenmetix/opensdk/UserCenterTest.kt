/*
 * Tests the user-center web page: the game opens UserCenterActivity through
 * OpenSDKInst.userCenter, and each test calls the page's JavaScript bridge directly, then reads
 * either the javascript: callback the activity loads into the WebView or the result the game's
 * login callback receives. Before each test a guest user is stored and a login is begun so the
 * game holds a callback; the login page it starts is taken off the queue and never built. open
 * clears got and result hands the page's result to the game, so every result follows its own open.
 */
package com.fenmetix.opensdk

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.plugin.OpenSDKPlugins
import com.fenmetix.opensdk.ui.UserCenterActivity
import com.fenmetix.opensdk.ui.UserCenterJSHook
import com.fenmetix.opensdk.usercenter.R
import com.weldevel.plugin.WeldevelPluginActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    private val server = StandInServer(File("."))
    private val game = Robolectric.buildActivity(WeldevelPluginActivity::class.java).setup().get()
    private lateinit var pageIntent: Intent
    private var got: Triple<OpenSDKUserInfo?, ResultCode, String>? = null
    private lateinit var uc: UserCenterActivity
    /**
     * Read afresh on each use because uc is replaced at every open.
     */
    private val web get() = uc.findViewById<WebView>(R.id.webview)
    /**
     * The object registered under the name "Android" that the page's JavaScript calls; the tests
     * call its methods as the page would.
     */
    private val hook get() = shadowOf(web).getJavascriptInterface("Android") as UserCenterJSHook

    @Before
    fun start() {
        // Facebook is started without network traffic so the bind tests can run its login flow.
        startFacebookOffline()
        OpenSDKPlugins.createOnce(game)
        fetchConfigWithManifestSettings(game, server.url() + StandInServer.OPENSDK)
        UserDao.init(game)
        // The one stored account that init sends to the page and that logout and bindResult
        // change.
        UserViewModel().insert(User("open-1", "user-1", "token-1", "Player", UIPageType.GUEST, 1))
        OpenSDKInst.login(game) { u, c, m -> got = Triple(u, c, m) } // the game's callback; the login page is left closed
        // Removes the login page's intent so the next started page read is the user center's.
        shadowOf(game).nextStartedActivityForResult
    }

    @After
    fun stop() = server.stop()

    /** the game opens the user center on a page; the activity it starts loads the page */
    private fun open(page: String = "home"): String {
        got = null
        OpenSDKInst.userCenter(game, GameRoleInfo("role-1", "Knight"), page)
        val started = shadowOf(game).nextStartedActivityForResult
        // The user center is started with the login request code, so its result reaches the game's
        // login callback.
        assertEquals(OpenSDKLogin.REQUEST_CODE, started.requestCode)
        pageIntent = started.intent
        uc = Robolectric.buildActivity(UserCenterActivity::class.java, started.intent).setup().get()
        // Waits until the WebView has loaded; the URL is returned so a test can check its page
        // query.
        await { shadowOf(web).lastLoadedUrl != null }
        return shadowOf(web).lastLoadedUrl
    }

    /** the page's result, which Android hands to the game activity */
    private fun result(): Triple<OpenSDKUserInfo?, ResultCode, String>? {
        handResultToGame(game, pageIntent, uc)
        // May be null: exit ends the page without calling back the game.
        return got
    }

    /** what the page's callback last received */
    private fun pageGot(callback: String): JSONObject {
        // The activity answers the page by loading javascript:name('json'); for
        // javascript:onInit('{"a":"b"}') the JSON is the text between the first (' and the last
        // ').
        await { shadowOf(web).lastLoadedUrl.startsWith("javascript:$callback(") }
        return JSONObject(shadowOf(web).lastLoadedUrl.substringAfter("('").substringBeforeLast("')"))
    }

    /**
     * Values come back in the order of the keys; getString throws if one is missing.
     */
    private fun pageGotValues(callback: String, vararg keys: String) = pageGot(callback).let { data -> keys.map { data.getString(it) } }

    @Test
    fun opensThePageAndInitSendsTheStoredAccountAndRole() {
        // The center URL comes from the fetched config, with the requested page appended as the
        // page query.
        assertEquals(InitConfigRepository.getUserCenterConfig()!!.centerUrl + "?page=home", open())
        hook.init("""{"callback":"onInit"}""")
        // Account fields come from the stored guest user, role fields from the GameRoleInfo given
        // to userCenter, and login_types is a comma-joined list of sign-in types.
        assertEquals(listOf("open-1", "token-1", "user-1", "Player", "role-1", "Knight", "Guest,EmailCode,Google,Facebook,VK,PlayGames"),
            pageGotValues("onInit", "open_id", "token", "user_id", "nick_name", "role_id", "role_name", "login_types"))
    }

    @Test
    fun exitSwitchAccountLoginAndLogoutEndThroughOpenSDKLogin() {
        open()
        hook.exit()
        assertEquals(null, result()) // closed: nothing for the game
        open()
        hook.switchAccount()
        result()
        // switchAccount ends the page and starts the login page again with the extra switchAccount
        // set to "true".
        assertEquals("true", shadowOf(game).nextStartedActivityForResult.intent.getStringExtra("switchAccount"))
        open()
        hook.login()
        result()
        // login ends the page and starts the login page with OpenSDKLogin.REQUEST_CODE.
        assertEquals(OpenSDKLogin.REQUEST_CODE, shadowOf(game).nextStartedActivityForResult.requestCode)
        open()
        hook.logout()
        assertEquals(ResultCode.LOGOUT, result()!!.second)
        // Logout also deletes the stored users; the check is polled rather than made once.
        await { storedUsers().isEmpty() }
    }

    @Test
    fun reportRecordsAnAnalyticsEvent() {
        open()
        hook.report("""{"step":"usercenter","reportNum":"7","eventName":"open","states":"ok"}""")
        // The report JSON becomes one log line under the OpenSDK tag; errorCode and errorMsg,
        // absent from the JSON, appear empty.
        assertTrue(ShadowLog.getLogsForTag("OpenSDK").any { it.msg == "track 7 open step=usercenter states=ok errorCode= errorMsg=" })
    }

    @Test
    fun bindAccountSignsInInBindModeAndAnswersThePage() {
        open()
        // await { true } idles the main looper once, so the bind request has started before the
        // test goes on.
        fun bind(type: String) = hook.bindAccount("""{"authType":"$type","callback":"onBind"}""").also { await { true } }
        bind("Google") // no Play services here: the failure goes to the page
        // The failure answer carries an empty oauth_type.
        assertEquals("", pageGot("onBind").getString("oauth_type"))
        // The Google sign-in result is then delivered with the Google action code, and the page
        // gets the account's id, token and email.
        deliverActivityResult(uc, UIPageType.GOOGLE.actionCode, googleSignInAccountResult())
        assertEquals(listOf("Google", "g-1", "id-token", "player@gmail.com"),
            pageGotValues("onBind", "oauth_type", "platform_uid", "access_token", "user_extra"))
        bind("Facebook")
        facebookSignsIn(uc)
        assertEquals(listOf("Facebook", "fb-1", "fb-token"), pageGotValues("onBind", "oauth_type", "platform_uid", "access_token"))
        bind("VK")
        vkSignsIn(uc)
        // VK's platform_uid is the email's hashCode with the sign bit cleared, so it is never
        // negative.
        assertEquals(listOf("VK", ("player@vk.example".hashCode() and Int.MAX_VALUE).toString()), pageGotValues("onBind", "oauth_type", "platform_uid"))
    }

    @Test
    fun afterAVKBindAFacebookBindGetsOnlyItsOwnAnswer() {
        open()
        fun bind(type: String) = hook.bindAccount("""{"authType":"$type","callback":"onBind"}""").also { await { true } }
        bind("VK")
        vkSignsIn(uc)
        assertEquals("VK", pageGot("onBind").getString("oauth_type"))
        bind("Facebook")
        facebookSignsIn(uc)
        assertEquals("Facebook", pageGot("onBind").getString("oauth_type")) // its own answer, no false failure after it
        // Neither bind logs a guest_bind_failed event.
        assertFalse(ShadowLog.getLogsForTag("OpenSDK").any { it.msg.contains("guest_bind_failed") })
    }

    @Test
    fun bindResultStoresTheAccountCancelsOrRecordsAFailure() {
        open()
        hook.bindResult("""{"status":"ok","open_id":"open-1","token":"token-2","oauth_type":"VK","nickname":"Player","user_id":"user-1"}""")
        // A success status ends the page with NATIVE_BIND_SUCCESS and the bound account.
        val bound = result()!!
        assertEquals(listOf("open-1", "token-2", "VK"), bound.first!!.let { listOf(it.openId, it.token, it.type) })
        assertEquals(ResultCode.NATIVE_BIND_SUCCESS, bound.second)
        // The stored user's token and page type are replaced by those of the bind.
        await { storedUsers().map { it.token to it.pageId } == listOf("token-2" to UIPageType.VK) }
        open()
        hook.bindResult("""{"status":"fail","error_code":"2042"}""")
        // Error code 2042 counts as a cancel rather than a failure.
        assertEquals(ResultCode.NATIVE_BIND_CANCEL, result()!!.second)
        open()
        hook.bindResult("""{"status":"fail","error_code":"17","error_msg":"already bound"}""")
        assertFalse(uc.isFinishing) // the page stays open
        // Any other failure code, here 17, sets NATIVE_BIND_FAILED as the pending result and logs
        // guest_bind_failed with the code and message.
        assertEquals(ResultCode.NATIVE_BIND_FAILED.code, shadowOf(uc).resultCode)
        assertTrue(ShadowLog.getLogsForTag("OpenSDK").any { it.msg.startsWith("track 210064 guest_bind_failed") && it.msg.endsWith("errorCode=17 errorMsg=already bound") })
    }

    @Test
    fun fileChooserAsksForTheStoragePermissionThenAnswersWithThePickedImage() {
        open()
        var picked: Array<Uri>? = null
        val callback = ValueCallback<Array<Uri>?> { picked = it }
        val chrome = shadowOf(web).webChromeClient
        // Without the storage permission the first chooser call returns false and shows an
        // explanation dialog instead of a picker.
        assertFalse(chrome.onShowFileChooser(web, callback, null))
        val explain = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(uc.getString(R.string.opensdk_read_external_permission_explain), shadowOf(explain).message)
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the dialog requests READ_MEDIA_IMAGES; await { true } lets the request run.
        await { true }
        val asked = shadowOf(uc).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        shadowOf(uc.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The grant is recorded and then reported to the activity, as Android does after its
        // permission dialog.
        uc.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // With the permission held, the chooser returns true and starts an ACTION_PICK page.
        assertTrue(chrome.onShowFileChooser(web, callback, null))
        val pick = shadowOf(uc).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        shadowOf(uc).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        // The picked image's URI reaches the ValueCallback through the activity's result.
        assertEquals(listOf(image), picked!!.toList())
    }
}
