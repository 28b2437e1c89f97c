package com.fenmetix.opensdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.PayUITypeInfoRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.service.pay.ui.PayActivity
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.ui.WorldPayActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.vk.api.sdk.VKAuthActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

// Shared by the OpenSDK tests and the SuperSDK channel test.

/** runs the main looper until the condition holds (about 5 s at most) */
fun await(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun manifestSetting(activity: Activity, key: String): String = AndroidUtil.getAppMetaData(activity, key)

/** OpenSDK's init with the manifest's settings against that url; the code and message it ends with */
fun fetchConfigWithManifestSettings(activity: Activity, url: String, grantApp: String = manifestSetting(activity, "OPENSDK_GRANT_APP")):
    Pair<ResultCode, String> {
    var result: Pair<ResultCode, String>? = null
    OpenSDKInst.fetchConfig(activity, StartConfig(grantApp, manifestSetting(activity, "OPENSDK_CHANNEL"),
        manifestSetting(activity, "OPENSDK_PUBLIC_KEY"), url)) { _, code, msg -> result = code to msg }
    await { result != null }
    return result!!
}

/** Facebook as the app starts it on a device, without requests to Facebook's servers */
fun startFacebookOffline() {
    FacebookSdk.setExecutor { }
    Robolectric.setupContentProvider(FacebookInitProvider::class.java)
}

fun storedUsers() = runBlocking { UserViewModel().queryAll() }

/** the page ends; Android hands its result to the game activity that started it with that intent */
fun handResultToGame(game: Activity, pageIntent: Intent, page: Activity) {
    await { page.isFinishing }
    shadowOf(game).receiveResult(pageIntent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
}

/** the page that activity started runs (with the user's part in it); its result goes back to that activity */
fun <T : Activity> runStartedPage(from: Activity, cls: Class<T>, user: (T) -> Unit = {}) {
    await { shadowOf(from).peekNextStartedActivityForResult() != null }
    val started = shadowOf(from).nextStartedActivityForResult
    val page = Robolectric.buildActivity(cls, started.intent).setup().get()
    user(page)
    shadowOf(from).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
}

/** taps the row of that sign-in type in the sign-in list */
fun tapSignInType(list: RecyclerView, type: String) =
    list.findViewHolderForAdapterPosition(SignInRepository.findAll().indexOfFirst { it.authType == type })!!.itemView.performClick()

/** Facebook's login page, which that activity started, signs the user in */
fun facebookSignsIn(activity: Activity) {
    val started = shadowOf(activity).nextStartedActivityForResult
    val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")!!
    val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-1", listOf("email", "public_profile"),
        null, null, AccessTokenSource.WEB_VIEW, null, null, null)
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
        Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)))
}

/** the user signs in as player@vk.example on VK's page (its stand-in), which that activity started */
fun vkSignsIn(activity: Activity) = runStartedPage(activity, VKAuthActivity::class.java) {
    it.findViewById<EditText>(android.R.id.edit).setText("player@vk.example")
    it.findViewById<View>(android.R.id.button1).performClick()
}

/** the Google sign-in page's answer for a signed-in account */
fun googleSignInAccountResult(): Intent = Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("g-1", "id-token",
    "player@gmail.com", "Player", null, null, null, 0L, "g-1", HashSet<Scope>()))

/** what Android does when a page the activity started ends with RESULT_OK */
fun deliverActivityResult(activity: Activity, requestCode: Int, data: Intent) {
    ReflectionHelpers.callInstanceMethod<Unit>(activity, "onActivityResult", ClassParameter.from(Int::class.java, requestCode),
        ClassParameter.from(Int::class.java, Activity.RESULT_OK), ClassParameter.from(Intent::class.java, data))
}

/** the pay page's cells, laid out */
fun payPageCells(pay: PayActivity): RecyclerView =
    pay.findViewById<RecyclerView>(AndroidUtil.getIdentifier(pay, "pay_page")).apply { measure(0, 0); layout(0, 0, 1000, 2000) }

/** taps the pay page's cell of a pay-UI label */
fun tapPayLabel(pay: PayActivity, label: String) =
    payPageCells(pay).getChildAt(PayUITypeInfoRepository.findAll().indexOfFirst { it.payUIType == label }).performClick()

/** the user ends the WorldPay page the pay page started with its pay (success) or refused-card (failed) button */
fun endWorldPayPage(pay: PayActivity, result: String) = runStartedPage(pay, WorldPayActivity::class.java) {
    val web = it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
    val request = Request.Builder().url(shadowOf(web).lastLoadedUrl + "&result=" + result).build()
    val location = OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute().use { r -> r.header("Location")!! }
    @Suppress("DEPRECATION") shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, location)
}
