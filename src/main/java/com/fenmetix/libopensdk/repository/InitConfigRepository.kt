/*
 * Holds one parsed init configuration in process-wide state. When it is set, the sign-in types,
 * payment platforms and payment UI labels in it become display records, which are saved in
 * SignInRepository, PayTypeInfoRepository and PayUITypeInfoRepository. Until setInitConfig has
 * run, or when a branch of the config is absent, the getters return null, and getSuperLoginMode
 * returns false. Each config name is matched case-sensitively against a fixed set of names.
 * Sign-in and payment types must also be switched on by the app's manifest meta-data, while
 * payment labels are dropped only when the meta-data switches them off.
 */
package com.fenmetix.libopensdk.repository

import android.app.Activity
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.PayUITypeInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libopensdk.util.LogUtil

object InitConfigRepository {
    /**
     * Replaced as a whole on each setInitConfig call, and every getter reads through it with safe
     * calls, so a null here makes the nullable getters return null.
     */
    private var initConfig: InitConfig? = null

    /**
     * The config is stored before it is parsed. Passing null clears it and parses nothing, but
     * this method does not remove records already saved in the other repositories.
     */
    fun setInitConfig(activity: Activity, initConfig: InitConfig?) {
        this.initConfig = initConfig
        parseSignInAndPay(activity, initConfig)
    }

    fun getContractConfig(): ContractConfig? {
        return initConfig?.initMap?.contractConfig
    }

    fun getUserCenterConfig(): UserCenterConfig? {
        return initConfig?.initMap?.userCenter
    }

    fun getUserCenterSwitch(): UserCenterSwitch? {
        return initConfig?.initMap?.userCenterSwitch
    }

    fun getCountryList(): List<Country>? {
        return initConfig?.country
    }

    /**
     * List.get throws IndexOutOfBoundsException for an index outside 0 until size. Only a missing
     * config or a missing country list yields null.
     */
    fun getCountryByIndex(index: Int): Country? {
        return initConfig?.country?.get(index)
    }

    fun getMyCardConfig(): MyCardConfig? {
        return initConfig?.initMap?.payConfig?.myCardConfig
    }

    /**
     * String.toBoolean is true only for "true" in any letter case. "yes", "1" or a missing value
     * all give false.
     */
    fun getSuperLoginMode(): Boolean {
        val superLoginMode = initConfig?.initMap?.signInConfig?.superLoginMode
        return superLoginMode?.toBoolean() ?: false
    }

    /**
     * Unlike getSuperLoginMode, the raw string is returned unconverted, so callers decide how to
     * read it, and it is null when absent.
     */
    fun isFirstLoginAutoGuest(): String? {
        return initConfig?.initMap?.signInConfig?.firstLoginAutoGuest
    }

    /**
     * Records are saved in the order the config lists them. Unknown or disabled names are skipped
     * silently, because each mapper returns null for them.
     */
    private fun parseSignInAndPay(activity: Activity, initConfig: InitConfig?) {
        initConfig?.initMap?.signInConfig?.types?.forEach {
            getUIPageType(activity, it)?.let { info ->
                SignInRepository.save(info)
            }
        }
        initConfig?.initMap?.payConfig?.platform?.forEach {
            getPayTypeInfo(activity, it)?.let { info ->
                PayTypeInfoRepository.save(info)
            }
        }
        // payLabel, payPlatform and extendParam are parallel lists matched by index
        initConfig?.initMap?.payUIConfig?.payLabel?.forEachIndexed { index, label ->
            getPayUITypeInfo(
                activity,
                label,
                initConfig.initMap?.payUIConfig?.payPlatform?.get(index) ?: "",
                initConfig.initMap?.payUIConfig?.extendParam?.get(index) ?: ""
            )?.let {
                // Each saved record keeps its index pairing. With the sample response, index 2
                // gives label qiwi, platform Xsolla and param 16. A payPlatform or extendParam
                // list shorter than payLabel makes get(index) throw before this point; "" is
                // substituted only when a whole list is missing.
                PayUITypeInfoRepository.save(it)
            }
        }
    }


    /**
     * Each result carries the page type, the raw config name, a name string and three drawables,
     * and only Guest and Google also set a black name text colour. Nine names are recognised, so
     * "Account" or "AppleLogin" from the sample gives null even when the manifest enables them.
     */
    private fun getUIPageType(activity: Activity, type: String): SignInInfo? {
        return if (isRelyOn(activity, type)) when (type) {
            "Dynamic" -> SignInInfo(
                UIPageType.MOBILE_CODE,
                type,
                R.string.opensdk_sign_in_mobile_code,
                R.drawable.opensdk_sign_in_mobile_code,
                R.drawable.opensdk_quick_login_mobile,
                R.drawable.opensdk_other_back_red
            )
            "Guest" -> SignInInfo(
                UIPageType.GUEST,
                type,
                R.string.opensdk_sign_in_guest,
                R.drawable.opensdk_sign_in_guest,
                R.drawable.opensdk_sign_in_guest,
                R.drawable.opensdk_other_back_grey,
                nameTextColor = R.color.opensdk_text_black
            )
            "VK" -> SignInInfo(
                UIPageType.VK,
                type,
                R.string.opensdk_sign_in_VK,
                R.drawable.opensdk_sign_in_vk,
                R.drawable.opensdk_quick_login_vk,
                R.drawable.opensdk_other_back_vk
            )
            "Line" -> SignInInfo(
                UIPageType.LINE,
                type,
                R.string.opensdk_sign_in_line,
                R.drawable.opensdk_sign_in_line,
                R.drawable.opensdk_quick_login_line,
                R.drawable.opensdk_other_back_green
            )
            "PlayGames" -> SignInInfo(
                UIPageType.PLAY_GAMES,
                type,
                R.string.opensdk_sign_in_play_games,
                R.drawable.opensdk_sign_in_play_games,
                R.drawable.opensdk_quick_login_play_games,
                R.drawable.opensdk_other_back_light_green
            )
            "EmailCode" -> SignInInfo(
                UIPageType.EMAIL_CODE,
                type,
                R.string.opensdk_sign_in_email_code,
                R.drawable.opensdk_sign_in_email,
                R.drawable.opensdk_quick_login_email,
                R.drawable.opensdk_other_back_yellow
            )
            "Facebook" -> SignInInfo(
                UIPageType.FACEBOOK,
                type,
                R.string.opensdk_sign_in_facebook,
                R.drawable.opensdk_sign_in_facebook,
                R.drawable.opensdk_quick_login_facebook,
                R.drawable.opensdk_other_back_blue
            )
            "Google" -> SignInInfo(
                UIPageType.GOOGLE,
                type,
                R.string.opensdk_sign_in_google,
                R.drawable.opensdk_sign_in_google,
                R.drawable.opensdk_quick_login_google,
                R.drawable.opensdk_other_back_grey,
                nameTextColor = R.color.opensdk_text_black,
            )
            "Twitter" -> SignInInfo(
                UIPageType.TWITTER,
                type,
                R.string.opensdk_sign_in_twitter,
                R.drawable.opensdk_sign_in_twitter,
                R.drawable.opensdk_quick_login_twitter,
                R.drawable.opensdk_other_back_cyan
            )
            else -> null
        }
        else null
    }

    /**
     * The manifest check runs before the name match, so an unrecognised name such as "WeChat" is
     * dropped either way. Matching is exact: "GooglePlay" maps to ApiType.GOOGLE_PAY, while
     * "googlePay" does not.
     */
    private fun getPayTypeInfo(activity: Activity, type: String): PayTypeInfo? {
        return if (isRelyOn(activity, type)) when (type) {
            "WorldPay" -> PayTypeInfo(
                ApiType.WORLDPAY,
                R.string.opensdk_pay_worldpay,
                type,
                R.drawable.opensdk_pay_worldpay
            )
            "Xsolla" -> PayTypeInfo(
                ApiType.XSOLLA,
                R.string.opensdk_pay_xsolla,
                type,
                R.drawable.opensdk_pay_xsolla
            )
            "MyCard" -> PayTypeInfo(
                ApiType.MY_CARD,
                R.string.opensdk_pay_mycard,
                type,
                R.drawable.opensdk_pay_mycard
            )
            "PayPal" -> PayTypeInfo(
                ApiType.PAY_PAL,
                R.string.opensdk_pay_pay_pal,
                type,
                R.drawable.opensdk_pay_paypal
            )
            "GooglePlay" -> PayTypeInfo(
                ApiType.GOOGLE_PAY,
                R.string.opensdk_pay_google_play,
                type,
                R.drawable.opensdk_pay_googlepay
            )
            else -> null
        }
        else null
    }

    /**
     * The label alone picks the drawable. payType and payParam pass through unchanged, and the
     * meta-data lookup uses the label name as its key, not the platform name used by
     * getPayTypeInfo.
     */
    private fun getPayUITypeInfo(
        activity: Activity,
        type: String,
        payType: String,
        payParam: String
    ): PayUITypeInfo? {
        // Shown by default; hidden only when the manifest meta-data explicitly says otherwise
        try {
            // If the lookup throws, the empty catch below ignores it and the label goes on to be
            // shown.
            val metaData = AndroidUtil.getAppMetaData(
                activity,
                type
            )
            // An empty value counts as unset and falls through to shown. "false" or "no" hides the
            // label, while "TRUE" keeps it.
            if (metaData.isNotEmpty()) {
                if (!metaData.toBoolean()) {
                    LogUtil.d("getPayUITypeInfo not show $type")
                    return null
                }
            }
        } catch (e: Exception) {
        }
        // Seven labels are recognised, matched case-sensitively; anything else yields null and
        // nothing is saved.
        return when (type) {
            "visa" -> PayUITypeInfo(
                type,
                payType,
                payParam,
                R.drawable.opensdk_pay_visa
            )
            "paypal" -> PayUITypeInfo(
                type,
                payType,
                payParam,
                R.drawable.opensdk_pay_paypal
            )
            "qiwi" -> PayUITypeInfo(
                type,
                payType,
                payParam,
                R.drawable.opensdk_pay_qiwi
            )
            "paysafeCrard" -> PayUITypeInfo(
                type,
                payType,
                payParam,
                R.drawable.opensdk_pay_safecard
            )
            "amazonPay" -> PayUITypeInfo(
                type,
                payType,
                payParam,
                R.drawable.opensdk_pay_amazonpay
            )
            "googlePay" -> PayUITypeInfo(
                type,
                payType,
                payParam,
                R.drawable.opensdk_pay_googlepay
            )
            "jcb" -> PayUITypeInfo(
                type,
                payType,
                payParam,
                R.drawable.opensdk_pay_jcb
            )
            else -> null
        }
    }

    // A type is enabled only when the app's manifest meta-data for it is "true"
    private fun isRelyOn(activity: Activity, type: String): Boolean {
        // An entry set to "true" in any letter case enables the type; an empty value or any other
        // text gives false.
        try {
            return AndroidUtil.getAppMetaData(
                activity,
                type
            ).toBoolean()
        } catch (e: Exception) {
        }
        // Reached only when the lookup threw, so an unreadable entry disables the type instead of
        // failing the whole parse.
        return false
    }
}
