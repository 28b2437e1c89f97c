/*
 * Holds the SDK's shared state and forwards the developer-facing calls. fetchConfig must run
 * first: it builds the single AppConfig from the StartConfig plus device and locale data, then
 * fetches the server init config on a ThreadExecutor thread and reports the result on the main
 * thread. login, switchAccount and pay delegate to one OpenSDKLogin and one OpenSDKPay instance,
 * and userCenter broadcasts a navigation event. The getters read appConfig, which is unset until
 * fetchConfig has run.
 */
package com.fenmetix.libopensdk

import android.app.Activity

import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.architecture.domain.configuration.Config
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.AppConfig
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.InitConfig
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.libopensdk.service.pay.OpenSDKPay
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.LocaleUtil
import com.fenmetix.libopensdk.util.OpenSDKUtil

/**
 * opensdk sdk实例
 */
object OpenSDKInst {

    /**
     * Set only by fetchConfig; any getter or config() called before it throws
     * UninitializedPropertyAccessException, and a second fetchConfig replaces it, dropping earlier
     * language changes.
     */
    private lateinit var appConfig: AppConfig // sdk配置信息

    /**
     * True once appConfig exists, not once the server config has arrived; it stays true after a
     * failed init.
     */
    private var isInit = false

    private val openSDKLogin = OpenSDKLogin()

    private val openSDKPay = OpenSDKPay()

    /**
     * 初始化 获取sdk config
     * @param activity Activity
     * @param config StartConfig
     * @param openSDKCallback initCallback
     */
    fun fetchConfig(activity: Activity, config: StartConfig,
                    openSDKCallback: (uid:String, resultCode: ResultCode, errMsg:String) -> Unit){
        // Rebuilt on every call from the StartConfig; baseUrl, language and the device fields
        // start at their defaults and are filled in below.
        appConfig = AppConfig(
            grantApp = config.grantApp,
            channel = config.channel,
            publicKey = config.publicKey
        )
        // An empty url keeps the default baseUrl; only a non-empty url overrides it.
        config.url.let {
            if(it.isNotEmpty()){
                appConfig.baseUrl = it
            }
        }

        appConfig.language = LocaleUtil.getDefaultLocale(activity)
        appConfig.deviceId = OpenSDKUtil.getDeviceId(activity)
        appConfig.deviceModel = OpenSDKUtil.getDeviceModel(activity)
        isInit = true
        // 异步请求 config 线程池执行
        ThreadExecutor.getInstance().post {
            val connectApi = ApiClient()
            connectApi.doGet(Config.INIT_CONFIG, emptyMap(),
                object : ConnectApi.Callback<InitConfig>() {
                    override fun onSuccess(initConfig: InitConfig) {
                        // A non-"ok" answer fails with the server's message.
                        if (!"ok".equals(initConfig.status, true)) return onFail(ErrorUtil.responseError(initConfig.errorMsg))
                        // The init config is stored before success is posted, so code reacting to
                        // INIT_SUCCESS can already read it.
                        InitConfigRepository.setInitConfig(activity, initConfig)
                        MainThreadImpl.getInstance().post {
                            openSDKCallback.invoke("", ResultCode.INIT_SUCCESS, "init success")
                        }
                    }

                    override fun onFail(error: ApiError) {
                        // 主线程执行
                        MainThreadImpl.getInstance().post {
                            // A network error is replaced by the localized timeout text; any other
                            // error passes its own message, such as the server's errorMsg for a
                            // non-ok status.
                            val errorMessage = when (error.errorCode) {
                                NetError.NETWORK_ERROR -> {
                                    activity.getString(R.string.opensdk_network_timeout)
                                }
                                else -> error.errorMsg
                            }
                            // uid is always empty for init results, on success and failure alike.
                            openSDKCallback.invoke("", ResultCode.INIT_FAIL, errorMessage)
                        }
                    }
                }, InitHandler())
        }
    }

    /**
     * 开发者调用登录
     * @param activity
     * @param openSDKCallback
     */
    fun login(activity: Activity, openSDKCallback: (userInfo:OpenSDKUserInfo?, resultCode: ResultCode, errorMessage:String) -> Unit) {
        openSDKLogin.login(activity, openSDKCallback)
    }

    /**
     * 切换账号 开发者调用
     * @param activity
     */
    fun switchAccount(activity: Activity){
        openSDKLogin.switchAccount(activity)
    }

    /**
     * 开发者调用支付方法
     * @param activity
     * @param orderInfo
     * @param openSDKCallback
     */
    fun pay(activity:Activity, orderInfo: OpenSDKOrderInfo,
            openSDKCallback:(payInfo: OpenSDKPayInfo?, resultCode: ResultCode, errorMessage:String) -> Unit){
        openSDKPay.pay(activity, orderInfo, openSDKCallback)
    }

    /**
     * 调起用户中心界面
     * @param activity
     * @param roleInfo
     * @param page
     */
    fun userCenter(activity: Activity, roleInfo: GameRoleInfo, page: String){
        // The receiver must read the same keys, USER_CENTER_PAGE and role_info, to get the page
        // and the role.
        Navigator.buildEvent()
            .context(activity)
            .pageId(UIPageType.USER_CENTER)
            .withStr("USER_CENTER_PAGE", page)
            .withAny("role_info", roleInfo)
            .broadcast()
    }

    fun grantApp(): String {
        return appConfig.grantApp
    }

    fun channel(): String {
        return appConfig.channel
    }

    fun baseUrl(): String {
        return appConfig.baseUrl
    }

    fun publicKey(): String {
        return appConfig.publicKey
    }

    /**
     * Returns the live object, so changes made through it are seen by every getter.
     */
    fun config(): AppConfig {
        return appConfig
    }

    fun deviceId(): String {
        return appConfig.deviceId
    }

    fun deviceModel(): String {
        return appConfig.deviceModel
    }

    /**
     * 更新语言
     * @param language
     */
    fun updateLanguage(language: String){
        // 仅在初始化之后更新
        if(isInit){
            // The guard avoids touching appConfig before fetchConfig has created it; earlier calls
            // are dropped, not kept for later.
            appConfig.language = language
        }
    }
}
