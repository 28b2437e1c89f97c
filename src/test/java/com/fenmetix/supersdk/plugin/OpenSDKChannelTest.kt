/*
 * Runs SuperSDK over its OpenSDK channel against a local StandInServer: before each test the game
 * activity is rebuilt, the singleton SDK released, and both the SDK request URL and the
 * OPENSDK_URL manifest setting pointed at the server. Init and login answers go to the user
 * recorder and pay answers to payer, whose last entries are compared as strings such as "ok 1".
 * Pages the game starts are found with started and built; result then hands their result to the
 * game and destroys them, so a page must come from started before result is called on it.
 */
package com.fenmetix.supersdk.plugin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.libopensdk.service.pay.ui.PayActivity
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libopensdk.util.OpenSDKUtil
import com.fenmetix.libsupersdk.SuperSDKInst
import com.fenmetix.libsupersdk.SuperSDKTesting
import com.fenmetix.libsupersdk.SuperSDKTesting.Rec
import com.fenmetix.libsupersdk.SuperSDKTesting.await
import com.fenmetix.libsupersdk.constants.ErrorAction
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.model.SSDKPayInfo
import com.fenmetix.opensdk.endWorldPayPage
import com.fenmetix.opensdk.handResultToGame
import com.fenmetix.opensdk.storedUsers
import com.fenmetix.opensdk.tapPayLabel
import com.fenmetix.opensdk.tapSignInType
import com.fenmetix.opensdk.ui.UserCenterActivity
import com.fenmetix.supersdk.FirebaseInfo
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.io.File
import java.net.ServerSocket

/** SuperSDK over its OpenSDK channel, from the game activity; the pages' results reach it through the activity. */
@RunWith(RobolectricTestRunner::class)
class OpenSDKChannelTest {
    private val server = StandInServer(File("."))
    /**
     * A process-wide singleton, so start releases it before each test.
     */
    private val sdk = SuperSDKInst.instance()
    private val user = Rec()
    private val payer = Rec()
    private lateinit var game: WeldevelPluginActivity

    @Before
    fun start() {
        OpenSDKUtil.CAN_GUEST_LOGIN = true // as in a new process (an earlier test's user center may have turned it off)
        game = Robolectric.buildActivity(WeldevelPluginActivity::class.java).setup().get()
        // Clears whatever an earlier test's init or login left in the shared instance.
        sdk.release()
        sdk.setSdkReqUrl(server.url())
        openSdkUrl(server.url() + StandInServer.OPENSDK)
    }

    @After
    fun stop() = server.stop()

    /** the OPENSDK_URL setting */
    private fun openSdkUrl(url: String) = shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName)
        .applicationInfo!!.metaData.putString("OPENSDK_URL", url)

    private fun init(): String? {
        // Cleared so last() gives this init's answer, not an earlier one.
        user.got.clear()
        sdk.init(user, payer)
        await { user.last() != null }
        return user.last()
    }

    /**
     * The controller lets result pause, stop and destroy the page; the intent matches the page's
     * result to the game's request.
     */
    private class Page<T : Activity>(val controller: ActivityController<T>, val intent: Intent) {
        val activity: T get() = controller.get()
    }

    /** the next page of this class the game started (Robolectric lists the system's permission page too); null when none */
    private fun <T : Activity> started(cls: Class<T>): Page<T>? {
        await { true }
        while (true) {
            // Intents of other classes are dropped from the queue, so a skipped page cannot be
            // found later; an empty queue gives null.
            val intent = shadowOf(game).nextStartedActivityForResult?.intent ?: return null
            if (intent.component?.className == cls.name) return Page(Robolectric.buildActivity(cls, intent).setup(), intent)
        }
    }

    /** the page ends and goes; Android hands its result to the game activity */
    private fun result(page: Page<*>) {
        handResultToGame(game, page.intent, page.activity)
        // The page is torn down as Android does once it has finished.
        page.controller.pause().stop().destroy()
        await { true }
    }

    /** that view of the page once it shows (the login page picks its start page after reading the stored accounts) */
    private fun shownView(page: Page<*>, id: Int): View {
        await { page.activity.findViewById<View>(id) != null }
        return page.activity.findViewById(id)
    }

    /** the game logs in; on the login page the user picks Guest */
    private fun guestLogin() {
        sdk.login()
        val page = started(MainLoginActivity::class.java)!!
        tapSignInType(shownView(page, R.id.other_login) as RecyclerView, "Guest")
        result(page)
    }

    @Test
    fun initLoginAsGuestASecondLoginIsIgnoredCancelReleasesTheLock() {
        ServerSocket(0).use { openSdkUrl("http://127.0.0.1:${it.localPort}/") } // nothing answers there
        // ServerSocket(0) picks a free port and closes it again before init, so init gets no
        // answer and fails with SDK_INIT_FAILED.
        assertEquals("fail 1 ${ErrorAction.SDK_INIT_FAILED}", init())
        openSdkUrl(server.url() + StandInServer.OPENSDK)
        assertEquals("ok 1", init())

        sdk.login()
        // Answers the permission asked for by the login; started skips the system page this adds
        // to the queue.
        SuperSDKTesting.permissionAsked(game, true)
        val first = started(MainLoginActivity::class.java)!!
        sdk.login()
        assertNull(started(MainLoginActivity::class.java)) // one login at a time
        shownView(first, R.id.close).performClick()
        result(first)
        // Closing the first page gives USER_CANCEL and releases the lock, so the guest login that
        // follows starts a page.
        assertEquals("fail 2 ${ErrorAction.USER_CANCEL}", user.last())

        guestLogin()
        val account = storedUsers().single()
        // The login answer carries the stored guest's uid and token; the last entry is the
        // Firebase plugin's, which comes after it.
        assertTrue(user.got.contains("ok 2 {uid=${account.openId}, token=${account.token}}"))
        assertTrue(user.last().startsWith("ok 5 " + FirebaseInfo::class.java.name)) // the Firebase plugin heard it
        assertTrue(sdk.isLogin)
    }

    private fun pay(): Page<PayActivity> {
        sdk.pay(SSDKPayInfo().apply {
            // The uid comes from the logged-in guest, so pay must follow guestLogin.
            uid = DataManager.getInstance().curUID
            roleGrade = "12"
            cpOrderId = "cp-1"
            productId = "diamond_500"
            productName = "Diamond Pack 500"
            amount = "4.99"
            currency = "USD"
        })
        return started(PayActivity::class.java)!!
    }

    @Test
    fun payWithWorldPayACancelledPayAndTheChannelFunctions() {
        shadowOf(game.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        init()
        guestLogin()

        val paid = pay()
        tapPayLabel(paid.activity, "visa")
        endWorldPayPage(paid.activity, "success")
        result(paid)
        // A WorldPay success gives an ok entry; closing the next page with close_pay gives
        // USER_CANCEL.
        assertTrue(payer.last().startsWith("ok 4"))
        val cancelled = pay()
        cancelled.activity.findViewById<View>(AndroidUtil.getIdentifier(cancelled.activity, "close_pay")).performClick()
        result(cancelled)
        assertEquals("fail 4 ${ErrorAction.USER_CANCEL}", payer.last())
        pay() // the next pay is taken

        // call dispatches by name: userCenter starts UserCenterActivity with the role fields from
        // the map.
        sdk.call("userCenter", mapOf("roleId" to "role-1", "roleName" to "Knight", "page" to "home"))
        started(UserCenterActivity::class.java)!!
        // switchAccount starts the login page with the extra switchAccount set to "true".
        sdk.call("switchAccount", emptyMap())
        assertEquals("true", started(MainLoginActivity::class.java)!!.intent.getStringExtra("switchAccount"))
    }
}
