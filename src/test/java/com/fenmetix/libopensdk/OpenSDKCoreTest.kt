/*
 * Robolectric tests of OpenSDK's core pieces: config fetching with the manifest's settings against
 * a StandInServer, request details checked on OkHttp's MockWebServer (JSON content type,
 * Accept-Language after language changes), the sample mains' printed parses, RSA encryption of
 * long text, and the stored-account view model. fetchConfigWithManifestSettings returns the result
 * code paired with its message, so tests compare the pair or only its first part.
 */
package com.fenmetix.libopensdk

import android.app.Activity
import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.network.HttpBuilder
import com.fenmetix.libopensdk.architecture.network.ICallback
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.repository.InitConfig
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import com.fenmetix.libopensdk.util.MultiLanguageUtils
import com.fenmetix.libopensdk.util.RSAUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.fetchConfigWithManifestSettings
import com.fenmetix.opensdk.manifestSetting
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.concurrent.TimeUnit
import com.fenmetix.libopensdk.model.main as loginDataMain
import com.fenmetix.libopensdk.repository.main as initConfigMain

@RunWith(RobolectricTestRunner::class)
class OpenSDKCoreTest {
    /**
     * Each test gets a new server, since JUnit builds the class again for each test; stop shuts it
     * down.
     */
    private val server = StandInServer(File("."))
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = server.stop()

    @Test
    fun fetchConfigKeepsTheServersTypesThatTheManifestEnables() {
        assertEquals(ResultCode.INIT_SUCCESS, fetchConfigWithManifestSettings(activity, server.url() + StandInServer.OPENSDK).first)
        // the server also lists Line, Twitter and PayPal, which the manifest leaves off
        assertEquals(listOf("Guest", "EmailCode", "Google", "Facebook", "VK", "PlayGames"), SignInRepository.findAll().map { it.authType })
        assertEquals(listOf("GooglePlay", "Xsolla", "WorldPay"), PayTypeInfoRepository.findAll().map { it.payType })
    }

    @Test
    fun fetchConfigFailsWithTheServersMessageOrTheNetworkText() {
        // A grant app the server does not know makes init fail with the server's own message.
        assertEquals(ResultCode.INIT_FAIL to "unknown app: other_app",
            fetchConfigWithManifestSettings(activity, server.url() + StandInServer.OPENSDK, grantApp = "other_app"))
        // Starting and then stopping a server yields a url where nothing answers, which fails with
        // the network-timeout text.
        val down = StandInServer(File("."))
        val url = down.url() + StandInServer.OPENSDK
        down.stop()
        assertEquals(ResultCode.INIT_FAIL to activity.getString(R.string.opensdk_network_timeout),
            fetchConfigWithManifestSettings(activity, url))
        // a url the client cannot be built on fails too, instead of never answering
        assertEquals(ResultCode.INIT_FAIL, fetchConfigWithManifestSettings(activity, "not a url").first)
    }

    @Test
    fun postJsonSendsItsBodyLabelledAsJson() {
        val mock = MockWebServer()
        mock.enqueue(MockResponse().setBody("{}"))
        // The callbacks are empty because only the request is checked.
        HttpBuilder.Builder().baseURL(mock.url("/").toString()).build().doPostJson("open/sdk/init", mapOf("a" to 1), object : ICallback {
            override fun onSuccess(response: String) {}
            override fun onFailure(error: ApiError) {}
        })
        // substringBefore drops a charset parameter such as "; charset=utf-8".
        assertEquals("application/json", mock.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Content-Type")!!.substringBefore(";"))
        mock.shutdown()
    }

    @Test
    fun changedLanguageGoesIntoTheNextRequest() {
        val mock = MockWebServer()
        // Three answers: one for the config fetch and one for each nextLanguage call.
        repeat(3) { mock.enqueue(MockResponse().setBody("{}")) }
        fetchConfigWithManifestSettings(activity, mock.url("/").toString())
        fun nextLanguage(): String? {
            ApiClient().doGet("open/sdk/init", emptyMap(), object : ConnectApi.Callback<InitConfig>() {
                override fun onSuccess(t: InitConfig) {}
                override fun onFail(error: ApiError) {}
            }, InitHandler())
            return mock.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Accept-Language")
        }
        // The config fetch's request is the first one taken.
        assertEquals("en-US", mock.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Accept-Language"))
        MultiLanguageUtils.changeLanguage(activity, "ru-RU")
        assertEquals("ru-RU", nextLanguage())
        MultiLanguageUtils.changeLanguage(activity, "xx-XX")
        // xx-XX leaves the header at ru-RU, and the setting reads back as the language part, ru.
        assertEquals("ru-RU", nextLanguage())
        assertEquals("ru", MultiLanguageUtils.getLanguageSetting(activity))
        mock.shutdown()
    }

    @Test
    fun sampleMainsPrintParsedObjects() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // System.out is redirected to capture the mains' prints, and restored in finally even if
        // one of them throws.
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            loginDataMain(arrayOf())
            initConfigMain(arrayOf())
        } finally {
            System.setOut(stdout)
        }
        val printed = out.toString("UTF-8")
        // Echoed so the captured text shows in the test output; it is also the failure message
        // below.
        println(printed)
        assertTrue(printed, printed.contains("openInfo=OpenInfo(token=TOKEN_PLACEHOLDER, openId=fedcba9876543210fedcba9876543210"))
        assertTrue(printed, printed.contains("country=[Country(name=中国, code=CN, number=+86)"))
        assertTrue(printed, printed.contains("types=[Facebook, Google, PlayGames, AppleLogin"))
    }

    @Test
    fun requestTextEncryptedBlockwiseDecryptsWithTheServersKey() {
        // 20 copies make 880 UTF-8 bytes, 44 per copy, because each of the four Cyrillic letters
        // takes two bytes; the round trip therefore covers long and multibyte text.
        val text = "{\"grant_app\":\"dmc_global\",\"name\":\"Жора\"}".repeat(20)
        // The StandInServer's decrypt must recover the text encrypted with the manifest's
        // OPENSDK_PUBLIC_KEY.
        assertEquals(text, StandInServer.decrypt(RSAUtil.encryptByPublicKey(text, manifestSetting(activity, "OPENSDK_PUBLIC_KEY"))))
    }

    @Test
    fun storedAccountsLatestFirstReplacedByOpenIdDeleted() = runBlocking {
        // The DAO is set up on the activity before the view model uses it.
        UserDao.init(activity)
        val users = UserViewModel()
        users.insert(User("a", "1", "old", "A", UIPageType.GUEST, 1))
        users.insert(User("b", "2", "t2", "B", null, 2))
        users.insert(User("a", "1", "new", "A", UIPageType.GOOGLE, 3))
        // Inserting openId a again replaced its row, so token old is gone and a with token new
        // comes first.
        assertEquals(listOf("a" to "new", "b" to "t2"), users.queryAll().map { it.openId to it.token })
        // queryFirstUser gives the first of that list, the replacing row with page GOOGLE.
        assertEquals(UIPageType.GOOGLE, users.queryFirstUser()?.pageId)
        users.delete("a")
        // After the delete, b is first and a is not found by id.
        assertEquals("b", users.queryFirstUser()?.openId)
        assertNull(users.queryById("a"))
    }
}
