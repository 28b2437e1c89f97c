package com.fenmetix.opensdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.PayUITypeInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.PayUITypeInfoRepository
import com.fenmetix.libopensdk.service.pay.ui.PayActivity
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.opensdk.plugin.OpenSDKPlugins
import com.fenmetix.opensdk.ui.WorldPayActivity
import com.weldevel.plugin.WeldevelPluginActivity
import com.xsolla.android.payments.PayStationActivity
import com.xsolla.android.payments.XPayments
import okhttp3.OkHttpClient
import okhttp3.Request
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
    private val game = Robolectric.buildActivity(WeldevelPluginActivity::class.java).setup().get()
    private lateinit var payIntent: Intent
    private var got: Triple<OpenSDKPayInfo?, ResultCode, String>? = null
    private lateinit var pay: PayActivity

    @Before
    fun start() {
        OpenSDKPlugins.createOnce(game)
        var done = false
        fun meta(key: String) = AndroidUtil.getAppMetaData(game, key)
        OpenSDKInst.fetchConfig(game, StartConfig(meta("OPENSDK_GRANT_APP"), meta("OPENSDK_CHANNEL"), meta("OPENSDK_PUBLIC_KEY"),
            server.url() + StandInServer.OPENSDK)) { _, _, _ -> done = true }
        await { done }
    }

    @After
    fun stop() = server.stop()

    private fun await(what: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** the game pays for an order: the pay page opens */
    private fun open(name: String = "Diamond Pack 500") {
        got = null
        OpenSDKInst.pay(game, OpenSDKOrderInfo("u1", "cp-1", "diamond_500", name, "4.99", "USD", "", "")) { i, c, m -> got = Triple(i, c, m) }
        payIntent = shadowOf(game).nextStartedActivityForResult.intent
        pay = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup().get()
    }

    private fun <T : View> view(name: String): T = pay.findViewById(AndroidUtil.getIdentifier(pay, name))

    private fun text(name: String) = view<TextView>(name).text.toString()

    private fun cells() = view<RecyclerView>("pay_page").apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    /** taps the cell of a pay-UI label */
    private fun tap(label: String) {
        cells().getChildAt(PayUITypeInfoRepository.findAll().indexOfFirst { it.payUIType == label }).performClick()
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text.toString()

    private fun waiting() = view<View>("loading").visibility == View.VISIBLE

    /** the page the pay page started (pay station, WorldPay page) runs; its result goes back to the pay page */
    private fun <T : Activity> sub(cls: Class<T>, user: (T) -> Unit = {}) {
        await { shadowOf(pay).peekNextStartedActivityForResult() != null }
        val started = shadowOf(pay).nextStartedActivityForResult
        val page = Robolectric.buildActivity(cls, started.intent).setup().get()
        user(page)
        shadowOf(pay).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    /** the pay page's result, which Android hands to the game activity */
    private fun result(): Triple<OpenSDKPayInfo?, ResultCode, String> {
        await { pay.isFinishing }
        shadowOf(game).receiveResult(payIntent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        return got!!
    }

    @Test
    fun payPageShowsTheOrderAndItsMethodsAndCloseOrBackCancel() {
        open()
        assertEquals("Product: Diamond P...", text("product"))
        assertEquals("Price: 4.99 USD", text("price"))
        assertEquals(PayUITypeInfoRepository.findAll().size, cells().childCount)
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
        tap("googlePay")
        await { toast() == pay.getString(R.string.opensdk_google_play_unavailable) }
        assertFalse(waiting() || pay.isFinishing)
    }

    @Test
    fun xsollaUnpaidIsACancelAndAPaidOrderSucceeds() {
        open()
        tap("qiwi")
        sub(PayStationActivity::class.java)
        assertFalse(waiting() || pay.isFinishing)
        XPayments.userPaysForTest = true
        tap("qiwi")
        sub(PayStationActivity::class.java)
        val (info, code) = result()
        assertEquals(ResultCode.PAY_SUCCESS, code)
        assertEquals(OpenSDKPayInfo(info!!.orderId, "diamond_500", "4.99", "USD"), info)
    }

    /** the user ends the WorldPay page with its pay (success) or refused-card (failed) button */
    private fun worldPay(result: String) = sub(WorldPayActivity::class.java) {
        val web = it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val request = Request.Builder().url(shadowOf(web).lastLoadedUrl + "&result=" + result).build()
        val location = OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute().use { r -> r.header("Location")!! }
        @Suppress("DEPRECATION") shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, location)
    }

    @Test
    fun worldPaySuccessIsVerifiedFailureShowsItsTextBackCancels() {
        open()
        tap("visa")
        worldPay("success")
        assertEquals(ResultCode.PAY_SUCCESS, result().second)
        open()
        tap("jcb")
        worldPay("failed")
        await { toast() == "WorldPay Failed" }
        tap("visa")
        sub(WorldPayActivity::class.java) { it.onBackPressed() }
        assertFalse(waiting() || pay.isFinishing)
    }

    @Test
    fun aLabelWhoseMethodIsNotEnabledShowsTheConfigurationError() {
        // the server's PayPal, which the manifest leaves off
        PayUITypeInfoRepository.save(PayUITypeInfo("paypal", "PayPal", "", R.drawable.opensdk_pay_paypal))
        open()
        tap("paypal")
        assertEquals("Pay configuration error", toast())
    }
}
