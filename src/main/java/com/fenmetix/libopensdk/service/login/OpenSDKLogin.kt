/*
 * Opens the login screen for a result and turns the result into a callback. The result arrives
 * back through the event bus. The instance registers itself with the bus when it is created. login
 * stores the callback, and switchAccount reuses it, so switch results only reach a callback set by
 * an earlier login. onActivityResult handles only events carrying REQUEST_CODE and maps each known
 * ResultCode to user info, a code and a message. The native login and native switch codes start
 * the flow again on the event's context.
 */
package com.fenmetix.libopensdk.service.login

import android.app.Activity
import android.content.Intent
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.libopensdk.util.LogUtil

class OpenSDKLogin {

    companion object{
        /**
         * Used to pick this class's results out of all the activity results the bus delivers.
         */
        const val REQUEST_CODE = 12346
    }

    init {
        BusProvider.getInstance().register(this)
    }

    /**
     * The last callback passed to login; each login call replaces it, and switchAccount keeps it.
     */
    private var callback : ((OpenSDKUserInfo?,ResultCode,String) -> Unit)? = null

    fun login(activity : Activity, callback : ((OpenSDKUserInfo?,ResultCode,String) -> Unit)?){
        this.callback = callback

        val intent = Intent(activity,MainLoginActivity::class.java)
        activity.startActivityForResult(intent,REQUEST_CODE)
    }

    fun switchAccount(activity: Activity){
        val intent = Intent(activity,MainLoginActivity::class.java)
        // The flag is passed as the string "true", not as a boolean extra.
        intent.putExtra(DataKeys.Common.SWITCH_ACCOUNT,"true")
        activity.startActivityForResult(intent,REQUEST_CODE)
    }

    @Subscribe
    fun onActivityResult(eventLogin : ActivityResultEvent){

        val requestCode = eventLogin.requestCode
        val resultCode = eventLogin.resultCode
        val intent = eventLogin.intent

        // Events with any other request code are ignored, and so are result codes that no branch
        // below matches.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == ResultCode.LOGIN_SUCCESS.code){
                callback?.invoke(getUserInfo(intent),ResultCode.LOGIN_SUCCESS,"login success")
            }else if (resultCode == ResultCode.LOGIN_CANCEL.code){
                callback?.invoke(null,ResultCode.LOGIN_CANCEL,"login cancel")
            }else if (resultCode == ResultCode.LOGIN_FAIL.code){
                callback?.invoke(null,ResultCode.LOGIN_FAIL,"login fail")
            }else if (resultCode == ResultCode.LOGOUT.code){
                callback?.invoke(null,ResultCode.LOGOUT,"logout")
            }else if (resultCode == ResultCode.NATIVE_LOGIN.code){
                // Starts login again with the same callback, which needs the event's context to be
                // an Activity.
                login(eventLogin.context as Activity,callback)
            }else if (resultCode == ResultCode.NATIVE_SWITCH_ACCOUNT.code){
                switchAccount(eventLogin.context as Activity)
            }else if (resultCode == ResultCode.NATIVE_BIND_SUCCESS.code){
                callback?.invoke(getUserInfo(intent),ResultCode.NATIVE_BIND_SUCCESS,"bind success")
            }else if (resultCode == ResultCode.NATIVE_BIND_CANCEL.code){
                callback?.invoke(null,ResultCode.NATIVE_BIND_CANCEL,"bind cancel")
            }
        }
    }

    /**
     * Builds the user from the intent extras: each missing string extra becomes null, and the
     * bind_accounts array is joined with commas, so ["a", "b"] gives "a,b".
     */
    private fun getUserInfo(intent: Intent) : OpenSDKUserInfo{
        val openId = intent.getStringExtra("open_id")
        val token = intent.getStringExtra("token")
        val oauthType = intent.getStringExtra("oauth_type")
        val bindAccounts = intent.getStringArrayExtra("bind_accounts")
        val bindAccount = bindAccounts?.joinToString(",")
        LogUtil.d("==============bindAccount $bindAccount")
        return OpenSDKUserInfo(openId,token,oauthType,bindAccount)
    }
}
