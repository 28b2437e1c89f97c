/*
 * Drives the OpenSDK pay page under Robolectric: a test has the game activity call
 * OpenSDKInst.pay, builds the PayActivity from the intent the game started, taps payment-method
 * cells, and checks the code the pay callback gets once the page's result is handed back to the
 * game. Before each test the SDK is initialised against a local StandInServer. The got field is
 * the slot that callback fills: open clears it and result reads it, so every result call must
 * follow its own open.
 */
package com.fenmetix.opensdk

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.PayUITypeInfo
import com.fenmetix.libopensdk.repository.PayUITypeInfoRepository
import com.fenmetix.libopensdk.service.pay.ui.PayActivity
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.opensdk.plugin.OpenSDKPlugins
import com.fenmetix.opensdk.ui.WorldPayActivity
import com.weldevel.plugin.WeldevelPluginActivity
import com.xsolla.android.payments.PayStationActivity
import com.xsolla.android.payments.XPayments
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OpenSDKPayTest {
    private val server = StandInServer(File("."))
    /**
     * Built per test instance, so each test starts with a fresh game activity whose queue of
     * started pages is empty.
     */
    private val game = Robolectric.buildActivity(WeldevelPluginActivity::class.java).setup().get()
    private lateinit var payIntent: Intent
    /**
     * Filled by the pay callback set up in open; it stays null until the game receives the pay
     * page's result, which result() relies on with !!.
     */
    private var got: Triple<OpenSDKPayInfo?, ResultCode, String>? = null
    private lateinit var pay: PayActivity

    @Before
    fun start() {
        OpenSDKPlugins.createOnce(game)
        // Blocks until init answers, so every test starts with OpenSDK initialised against the
        // local server.
        fetchConfigWithManifestSettings(game, server.url() + StandInServer.OPENSDK)
    }

    @After
    fun stop() = server.stop()

    /** the game pays for an order: the pay page opens */
    private fun open(name: String = "Diamond Pack 500") {
        // Cleared so that a test opening the page a second time reads only the second page's
        // result.
        got = null
        OpenSDKInst.pay(game, OpenSDKOrderInfo("u1", "cp-1", "diamond_500", name, "4.99", "USD", "", "")) { i, c, m -> got = Triple(i, c, m) }
        // Taking the pay page's intent off the game's queue means later lookups of started pages
        // see only newer ones.
        payIntent = shadowOf(game).nextStartedActivityForResult.intent
        // Built from that exact intent so the page's result can later be matched to the game's
        // request.
        pay = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup().get()
    }

    /**
     * View ids are looked up by resource name at runtime, so views are named here as strings.
     */
    private fun <T : View> view(name: String): T = pay.findViewById(AndroidUtil.getIdentifier(pay, name))

    private fun text(name: String) = view<TextView>(name).text.toString()

    /**
     * Yields the string "null", not null, when no toast has shown, because toString is called on
     * the nullable text; a comparison then just fails.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text.toString()

    /**
     * The tests assert this is false to show the page is neither busy nor closing after a failed
     * or cancelled method.
     */
    private fun waitingOrFinishing() = view<View>("loading").visibility == View.VISIBLE || pay.isFinishing

    /** the pay page's result, which Android hands to the game activity */
    private fun result(): Triple<OpenSDKPayInfo?, ResultCode, String> {
        // Waits for the page to finish and feeds its result code and intent to the game, which
        // runs the pay callback that fills got.
        handResultToGame(game, payIntent, pay)
        return got!!
    }

    @Test
    fun payPageShowsTheOrderAndItsMethodsAndCloseOrBackCancel() {
        open()
        // The 16-character name is shown as its first 9 characters plus "...", while the
        // 12-character "Gold Pack 12" at the second open is shown whole.
        assertEquals("Product: Diamond P...", text("product"))
        assertEquals("Price: 4.99 USD", text("price"))
        // One cell per stored pay-UI type; payPageCells measures and lays out the list first so
        // its children exist.
        assertEquals(PayUITypeInfoRepository.findAll().size, payPageCells(pay).childCount)
        view<View>("close_pay").performClick()
        assertEquals(ResultCode.PAY_CANCEL, result().second)
        open("Gold Pack 12")
        assertEquals("Product: Gold Pack 12", text("product"))
        pay.onBackPressed()
        assertEquals(ResultCode.PAY_CANCEL, result().second)
    }

    @Test
    fun googlePlayShowsTheBillingFailureAndThePageStaysUsable() {
        open()
        tapPayLabel(pay, "googlePay")
        // await keeps running the main looper until the unavailable toast appears.
        await { toast() == pay.getString(R.string.opensdk_google_play_unavailable) }
        assertFalse(waitingOrFinishing())
    }

    @Test
    fun xsollaUnpaidIsACancelAndAPaidOrderSucceeds() {
        open()
        tapPayLabel(pay, "qiwi")
        // The first Xsolla run ends without payment, and the pay page stays open and idle.
        runStartedPage(pay, PayStationActivity::class.java)
        assertFalse(waitingOrFinishing())
        // Set before the second tap so that run ends paid; the order id is made by the SDK, so the
        // expected info copies it from the result.
        XPayments.userPaysForTest = true
        tapPayLabel(pay, "qiwi")
        runStartedPage(pay, PayStationActivity::class.java)
        val (info, code) = result()
        assertEquals(ResultCode.PAY_SUCCESS, code)
        assertEquals(OpenSDKPayInfo(info!!.orderId, "diamond_500", "4.99", "USD"), info)
    }

    @Test
    fun worldPaySuccessIsVerifiedFailureShowsItsTextBackCancels() {
        open()
        tapPayLabel(pay, "visa")
        // The page's last URL is requested from the local server with result=success, and the
        // redirect location is fed to the page's WebViewClient.
        endWorldPayPage(pay, "success")
        assertEquals(ResultCode.PAY_SUCCESS, result().second)
        open()
        tapPayLabel(pay, "jcb")
        endWorldPayPage(pay, "failed")
        // A failed card leaves the pay page open with a toast, so the same page can be tapped
        // again.
        await { toast() == "WorldPay Failed" }
        tapPayLabel(pay, "visa")
        runStartedPage(pay, WorldPayActivity::class.java) { it.onBackPressed() }
        assertFalse(waitingOrFinishing())
    }

    @Test
    fun aLabelWhoseMethodIsNotEnabledShowsTheConfigurationError() {
        // the server's PayPal, which the manifest leaves off
        PayUITypeInfoRepository.save(PayUITypeInfo("paypal", "PayPal", "", R.drawable.opensdk_pay_paypal))
        open()
        tapPayLabel(pay, "paypal")
        // The tap gives this toast instead of starting a page.
        assertEquals("Pay configuration error", toast())
    }
}
