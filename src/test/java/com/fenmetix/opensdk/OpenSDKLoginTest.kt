/*
 * Robolectric tests of the OpenSDK login page, following a login or switchAccount call from the
 * game activity through MainLoginActivity and its fragments to the result handed back to the game.
 * Each test fetches the init config from StandInServer first, and its switches (first-login auto
 * guest, super login mode, expired tokens) decide which start page appears. open() builds the page
 * from the intent the game started, top() and view() reach the current fragment in
 * login_container, and result() passes the page's result to the game so the login callback fills
 * got. The Line and Twitter presenters are tested directly against a plain ILoginView.
 */
package com.fenmetix.opensdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.base.WebViewFragment
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.emailcode.ui.CaptchaFragment
import com.fenmetix.opensdk.emailcode.ui.EmailFragment
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment
import com.fenmetix.opensdk.plugin.OpenSDKPlugins
import com.fenmetix.opensdk.presenter.impl.LineLoginPresenterImpl
import com.fenmetix.opensdk.presenter.impl.TwitterLoginPresenterImpl
import com.fenmetix.opensdk.ui.OtherLoginFragment
import com.fenmetix.opensdk.ui.QuickLoginFragment
import com.fenmetix.opensdk.ui.SuperQuickLoginFragment
import com.fenmetix.opensdk.ui.TwitterView
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.games.PlayGamesSignInActivity
import com.weldevel.plugin.WeldevelPluginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OpenSDKLoginTest {
    private val server = StandInServer(File("."))
    private val game = Robolectric.buildActivity(WeldevelPluginActivity::class.java).setup().get()
    private lateinit var pageIntent: Intent
    /**
     * Set by the game's login callback: the user (null on cancel), the result code and the
     * message.
     */
    private var got: Triple<OpenSDKUserInfo?, ResultCode, String>? = null
    private var page: ActivityController<MainLoginActivity>? = null
    /**
     * The page from the latest open(), which fails if no page was opened.
     */
    private val login get() = page!!.get()

    @Before
    fun start() {
        // Facebook is set up first, then the plugins are created once for the game, and then the
        // config is fetched so the first open() sees it.
        startFacebookOffline()
        OpenSDKPlugins.createOnce(game)
        fetchConfig()
    }

    @After
    fun stop() {
        close()
        server.stop()
    }

    /**
     * Fetches the init config from the server's OpenSDK path with the game manifest's settings.
     * Tests call it again after changing a server switch so the next open() follows the switch.
     */
    private fun fetchConfig() = fetchConfigWithManifestSettings(game, server.url() + StandInServer.OPENSDK)

    /**
     * Pauses, stops and destroys the page unless it is already destroyed, and does nothing when no
     * page was opened.
     */
    private fun close() = page?.takeUnless { it.get().isDestroyed }?.pause()?.stop()?.destroy()

    /** the game opens the login page (or switches account); the page shows its start page */
    private fun open(switchAccount: Boolean = false) {
        close()
        // Cleared so that result() only sees the answer from this page.
        got = null
        if (switchAccount) OpenSDKInst.switchAccount(game) else OpenSDKInst.login(game) { u, c, m -> got = Triple(u, c, m) }
        // The game starts the page for a result, and the intent is kept so that result() can
        // answer that same request.
        pageIntent = shadowOf(game).nextStartedActivityForResult.intent
        page = Robolectric.buildActivity(MainLoginActivity::class.java, pageIntent).setup()
        // Waits until a start page shows or the page is already finishing.
        await { top() != null || login.isFinishing }
    }

    /** the quick page, once it shows the stored accounts: "enter the game" logs in with the last one */
    private fun enterGame() {
        assertTrue(top() is QuickLoginFragment)
        // The account name fills in only after the stored accounts load, so the click waits for
        // it.
        await { (view(R.id.account_name) as TextView).text.isNotEmpty() }
        click(R.id.login)
    }

    private fun top() = login.supportFragmentManager.findFragmentById(R.id.login_container)

    private fun view(id: Int): View = top()!!.requireView().findViewById(id)

    private fun click(id: Int) {
        view(id).performClick()
        // Idles the main looper once so that what the click posted runs.
        await { true }
    }

    /** the page's result, which Android hands to the game activity */
    private fun result(): Triple<OpenSDKUserInfo?, ResultCode, String> {
        // Passes the page's result to the game for the request made with pageIntent. got!! fails
        // if the callback did not run.
        handResultToGame(game, pageIntent, login)
        return got!!
    }

    private fun signIn(type: String) {
        // Taps the row of the named sign-in type in the other_login list.
        tapSignInType(view(R.id.other_login) as RecyclerView, type)
        await { true }
    }

    private fun guestAccount(): OpenSDKUserInfo {
        open()
        signIn("Guest")
        return result().first!!
    }

    /**
     * True when a custom toast showed that string's text in toast_text.
     */
    private fun toast(id: Int) = ShadowToast.showedCustomToast(login.getString(id), R.id.toast_text)

    @Test
    fun startPageInEachCase() {
        open()
        // With default config and no stored account, the page starts on the sign-in list.
        assertTrue(top() is OtherLoginFragment)
        // With first-login auto guest on and no stored account, the page opens on the guest page
        // and logs in as a guest.
        server.opensdkFirstLoginAutoGuest = "true"
        fetchConfig()
        open()
        assertTrue(top() is GuestLoginFragment)
        val guest = result()
        assertEquals(ResultCode.LOGIN_SUCCESS to "Guest", guest.second to guest.first!!.type)
        open()
        // Once an account is stored, the quick page shows instead.
        assertTrue(top() is QuickLoginFragment)
        server.opensdkSuperLoginMode = "true"
        fetchConfig()
        open()
        // In super login mode the page logs in with the stored account, so the result carries the
        // guest's openId.
        assertTrue(top() is SuperQuickLoginFragment)
        assertEquals(guest.first!!.openId, result().first!!.openId)
    }

    @Test
    fun backFromTheFirstPageAndCloseCancel() {
        open()
        signIn("EmailCode")
        assertTrue(top() is EmailFragment)
        // Back from the email page returns to the sign-in list, and back again closes the page
        // with LOGIN_CANCEL.
        login.onBackPressed()
        await { top() is OtherLoginFragment }
        login.onBackPressed()
        assertEquals(ResultCode.LOGIN_CANCEL, result().second)
        open()
        click(R.id.close)
        // The close button also cancels, and it gives no user.
        assertEquals(null to ResultCode.LOGIN_CANCEL, result().let { it.first to it.second })
    }

    @Test
    fun guestLoginStoresTheAccount() {
        val user = guestAccount()
        // A guest has type and bound accounts both "Guest", and exactly one user is stored, with
        // the same openId and token.
        assertEquals(listOf("Guest", "Guest"), listOf(user.type, user.bindAccounts))
        assertEquals(listOf(user.openId to user.token), storedUsers().map { it.openId to it.token })
    }

    @Test
    fun emailCodeLogin() {
        open()
        signIn("EmailCode")
        fun next(address: String) {
            (view(R.id.account_id) as EditText).setText(address)
            click(R.id.ok)
        }
        // The address checks run in order: an empty address, then a bad format, then the unchecked
        // agreement. Each shows its own toast and stays on the page.
        next("")
        assertTrue(toast(R.string.opensdk_email_can_not_be_empty))
        next("player")
        assertTrue(toast(R.string.opensdk_email_format_error))
        (view(R.id.check_contract) as CheckBox).isChecked = false
        next("player@example.com")
        assertTrue(toast(R.string.opensdk_agreement_not_checked))
        (view(R.id.check_contract) as CheckBox).isChecked = true
        next("player@example.com")
        // The server keeps the code it mailed for each address, and the test reads it back to
        // confirm.
        await { top() is CaptchaFragment && server.opensdkMail.containsKey("player@example.com") }
        fun confirm(code: String) {
            (view(R.id.captcha_code) as EditText).setText(code)
            click(R.id.login)
        }
        // A wrong code shows a toast with that text and keeps the captcha page.
        confirm("000000")
        await { ShadowToast.showedCustomToast("The code is wrong", R.id.toast_text) }
        confirm(server.opensdkMail["player@example.com"]!!)
        assertEquals("EmailCode", result().first!!.type)
        // The stored account's name is the email address.
        assertEquals(listOf("player@example.com"), storedUsers().map { it.name })
    }

    @Test
    fun quickLoginWithAStoredAccountAndAnExpiredToken() {
        val guest = guestAccount()
        open()
        enterGame()
        assertEquals(guest.openId, result().first!!.openId)
        // After the server expires its tokens, entering with the stored account fails and the
        // account is removed.
        server.opensdkExpireTokens()
        open()
        enterGame()
        await { top() is OtherLoginFragment } // the account is removed; no account left: the sign-in list
        assertEquals(emptyList<User>(), storedUsers())
    }

    @Test
    fun withNoAccountLeftTheSignInListTakesTheQuickPagesPlace() {
        guestAccount()
        server.opensdkExpireTokens()
        open()
        enterGame()
        await { top() is OtherLoginFragment }
        // With the sign-in list in the quick page's place, back closes the page with LOGIN_CANCEL
        // instead of going back to a quick page.
        login.onBackPressed()
        assertEquals(ResultCode.LOGIN_CANCEL, result().second)
    }

    @Test
    fun accountHistorySelectAddDelete() {
        val guest = guestAccount()
        // The history then shows the guest at row 0, this account at row 1 and the add row last.
        // Deleting row 1 leaves two rows, in which row 1 is the add row.
        UserViewModel().insert(User("old-account", "", "x", "Old account", UIPageType.VK, 1))
        open()
        fun row(position: Int, rows: Int) = accountHistory(rows).findViewHolderForAdapterPosition(position)!!.itemView
        row(1, 3).findViewById<View>(R.id.del_account).performClick()
        row(1, 2).performClick() // add an account
        await { top() is OtherLoginFragment }
        assertEquals(listOf(guest.openId), storedUsers().map { it.openId })
        login.onBackPressed()
        await { top() is QuickLoginFragment }
        // Tapping the guest's row logs in with that account.
        row(0, 2).findViewById<View>(R.id.account_container).performClick()
        assertEquals(guest.openId, result().first!!.openId)
    }

    /** the account history, with its rows (accounts + add) */
    private fun accountHistory(rows: Int): RecyclerView {
        click(R.id.account_name)
        // The history opens in a popup window whose content view is the list.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        await { list.adapter!!.itemCount == rows }
        // Measured and laid out by hand at 480 wide and at most 800 tall, so that view holders
        // exist for findViewHolderForAdapterPosition.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        return list
    }

    @Test
    fun aRowReusedForAnAccountWithoutATypeIconShowsNone() {
        guestAccount()
        UserViewModel().insert(User("old-account", "", "x", "Old account", null, 1))
        open()
        val list = accountHistory(3)
        val guestRow = list.findViewHolderForAdapterPosition(0)!!
        // Binding the guest's holder to the old account, which has no type, must clear the icon
        // left over from the guest.
        list.adapter!!.bindViewHolder(guestRow, 1) // recycled for the old account
        assertNull((guestRow.itemView.findViewById(R.id.account_type) as ImageView).drawable)
    }

    @Test
    fun afterTheScreenTurnsTheKeptPageStillClosesTheLoginPage() {
        guestAccount()
        open()
        // recreate() rebuilds the activity as a rotation would, and the close button of the page
        // kept across it must still finish the login page.
        page!!.recreate()
        click(R.id.close)
        assertEquals(ResultCode.LOGIN_CANCEL, result().second)
    }

    private fun googleResult(data: Intent) {
        // Hands the page an activity result under the Google page type's action code.
        deliverActivityResult(login, UIPageType.GOOGLE.actionCode, data)
        await { true }
    }

    @Test
    fun googleStopsWithoutPlayServicesAndItsResultLogsIn() {
        open()
        signIn("Google")
        // Without Play services the sign-in stops with an unavailable toast, yet results under its
        // code are still handled.
        assertTrue(toast(R.string.opensdk_google_service_unavailable))
        // A cancelled status shows the cancel toast and logs nobody in.
        googleResult(Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        assertTrue(toast(R.string.opensdk_google_sign_in_cancel))
        googleResult(googleSignInAccountResult())
        assertEquals("Google", result().first!!.type)
        assertEquals(listOf("player@gmail.com"), storedUsers().map { it.name })
    }

    @Test
    fun facebookResultLogsIn() {
        open()
        signIn("Facebook")
        facebookSignsIn(login)
        assertEquals("Facebook", result().first!!.type)
    }

    @Test
    fun facebookCancelHidesTheSpinner() {
        open()
        signIn("Facebook")
        // Facebook starts an activity for a result and shows the spinner, and cancelling that
        // activity must hide the spinner again.
        assertEquals(View.VISIBLE, view(R.id.loading).visibility)
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        await { true }
        assertEquals(View.GONE, view(R.id.loading).visibility)
    }

    @Test
    fun vkLogsInThroughItsStandIn() {
        open()
        signIn("VK")
        vkSignsIn(login)
        assertEquals("VK", result().first!!.type)
    }

    @Test
    fun playGamesLogsInThroughItsStandIn() {
        open()
        signIn("PlayGames")
        // The Play Games sign-in starts PlayGamesSignInActivity, and entering a name and pressing
        // its first button signs in.
        val picker = Robolectric.buildActivity(PlayGamesSignInActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        picker.findViewById<EditText>(android.R.id.edit).setText("Player One")
        picker.findViewById<View>(android.R.id.button1).performClick()
        assertEquals("PlayGames", result().first!!.type)
    }

    @Test
    fun contractAndPrivacyPagesOpenFromTheListAndTheEmailPage() {
        val contract = InitConfigRepository.getContractConfig()!!
        open()
        // For each of the text's two clickable spans: open it, read the URL the web view loaded,
        // go back, and wait until the web page is gone.
        fun contractAndPrivacyUrls(textId: Int) = (0..1).map { index -> // the pages its two links open
            val text = view(textId) as TextView
            (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)[index].onClick(text)
            await { top() is WebViewFragment }
            val url = shadowOf(view(R.id.webview) as WebView).lastLoadedUrl
            login.onBackPressed()
            await { top() !is WebViewFragment }
            url
        }
        // The first link opens the contract and the second the privacy policy, on both the sign-in
        // list and the email page.
        assertEquals(listOf(contract.contractUrl, contract.privacyUrl), contractAndPrivacyUrls(R.id.other_privacy_agree))
        signIn("EmailCode")
        assertEquals(listOf(contract.contractUrl, contract.privacyUrl), contractAndPrivacyUrls(R.id.email_privacy_agree))
    }

    @Test
    fun contractPageAnswersAnUnreadablePickedImageWithNothing() {
        open()
        val text = view(R.id.other_privacy_agree) as TextView
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)[0].onClick(text)
        await { top() is WebViewFragment }
        // The image permission and mounted storage let the file chooser go on to start a pick.
        shadowOf(login.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val web = view(R.id.webview) as WebView
        // Starts as an empty array so the last wait can tell when the callback ran with null.
        var picked: Array<Uri>? = arrayOf()
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, null))
        assertTrue(File(login.externalCacheDir, "image").isDirectory) // the compressed copy's folder: in the app's own storage
        val pick = shadowOf(login).nextStartedActivityForResult
        // The picked content URI cannot be read, so the chooser's callback receives null.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        await { picked == null }
    }

    @Test
    fun switchAccountOpensTheAccountListAndTheGameGetsTheLogin() {
        val guest = guestAccount()
        server.opensdkSuperLoginMode = "true"
        fetchConfig()
        open(switchAccount = true)
        enterGame() // no automatic login: the account list
        // The result carries the stored guest's openId and type.
        assertEquals(listOf(guest.openId, "Guest"), result().first!!.let { listOf(it.openId, it.type) })
    }

    @Test
    fun lineAndTwitterPresentersReachTheServerAndReportToTheirView() {
        val seen = java.util.concurrent.CopyOnWriteArrayList<String>() // the views hear from network threads here
        val view = object : ILoginView {
            override fun onLoginSuccess(response: UserResponse) {
                seen += "${response.pageId} ${response.user?.extra?.nickname}"
            }

            override fun onLoginWaiting(text: String) {
                seen += "waiting $text"
            }

            override fun onLoginFail(error: ApiError) {
                seen += error.errorMsg
            }

            override fun onLoginCancel() {}
        }
        // Each loginCheck reports a waiting text and then a success or a failure, which makes two
        // entries per call.
        LineLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance()).loginCheck("Line player", "line-1", "t", "1.0", view, null)
        await { seen.size == 2 }
        val twitter = TwitterLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance())
        var token: String? = null
        // The request token arrives through the TwitterView callback, and only then can loginCheck
        // use it.
        twitter.requestToken("1.0", view, object : TwitterView {
            override fun onRequestToken(oauthToken: String, authorizeUrl: String) {
                token = oauthToken
            }
        })
        await { token != null }
        twitter.loginCheck("Tweeter", token!!, "tweeter-1", "1.0", view, null)
        await { seen.size == 4 }
        twitter.loginCheck("Tweeter", token!!, "tweeter-1", "1.0", view, null) // a request token is good once
        await { seen.size == 6 }
        // The second use of the token fails with "Twitter authorization failed".
        assertEquals(listOf("waiting Line player", "LINE line-1", "waiting Tweeter", "TWITTER tweeter-1", "waiting Tweeter",
            "Twitter authorization failed"), seen)
    }
}
