/*
 * Exposes methods to the user-center web page's JavaScript and relays them to UserCenterActivity.
 * Each call takes an optional JSON string, reads fields with defaults, and forwards the result to
 * an activity method such as initJs, bindAccount or the bind success, cancel and failure
 * callbacks. The activity is held only weakly, so every call becomes a no-op once it has been
 * collected. Android invokes JavascriptInterface methods on a WebView background thread rather
 * than the main thread.
 */
package com.fenmetix.opensdk.ui

import android.content.Intent
import android.webkit.JavascriptInterface

import com.fenmetix.libopensdk.base.JSHook
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.LogUtil

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

/**
 * The weak reference keeps the bridge from holding the activity alive; `get()` is checked on each
 * call.
 */
class UserCenterJSHook(private val userCenterActivityWeakReference: WeakReference<UserCenterActivity>) :
    JSHook() {
    @JavascriptInterface
    fun init(params: String?) {
        // A null or empty argument returns before any parsing.
        if (params.isNullOrEmpty()) {
            return
        }
        try {
            // optString yields an empty string when "callback" is absent, and initJs still
            // receives it.
            val callback = JSONObject(params).optString("callback")
            userCenterActivityWeakReference.get()?.initJs(callback)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    override fun exit() {
        userCenterActivityWeakReference.get()?.close()
    }

    @JavascriptInterface
    fun switchAccount() {
        userCenterActivityWeakReference.get()?.switchAccount()
    }

    @JavascriptInterface
    fun login() {
        userCenterActivityWeakReference.get()?.login()
    }

    @JavascriptInterface
    fun logout() {
        userCenterActivityWeakReference.get()?.logout()
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun report(params: String) {
        LogUtil.d("UserCenter report $params")
        val json = JSONObject(params)
        val step = json.optString("step")
        val reportNum = json.optString("reportNum")
        val eventName = json.optString("eventName")
        val states = json.optString("states")
        val errorCode = json.optString("errorCode")
        val errorMsg = json.optString("errorMsg")
        AnalyticsTrackUtil.report(step, reportNum, eventName, states, errorCode, errorMsg)
    }

    @JavascriptInterface
    fun bindAccount(params: String) {
        LogUtil.d("bindAccount $params")
        try {
            val json = JSONObject(params)
            val authType = json.optString("authType")
            val callback = json.optString("callback")
            // The page type is resolved from the authType name before being handed to the activity
            // together with the callback.
            userCenterActivityWeakReference.get()?.bindAccount(callback, UIPageType.getPageTypeByName(authType))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun bindResult(params: String) {
        LogUtil.d("bindResult $params")
        // status 为 ok 表示绑定成功，否则按 error_code 区分取消与失败
        try {
            val json = JSONObject(params)
            val status = json.optString("status")
            // The comparison is exact and case-sensitive, so "OK" or a missing status goes to the
            // error branch.
            if (status.equals("ok")) {
                // The Intent only carries the five account fields to bindSuccess, and each field
                // is empty when absent.
                val data = Intent()
                data.putExtra("open_id", json.optString("open_id"))
                data.putExtra("token", json.optString("token"))
                data.putExtra("oauth_type", json.optString("oauth_type"))
                data.putExtra("nickname", json.optString("nickname"))
                data.putExtra("user_id", json.optString("user_id"))
                userCenterActivityWeakReference.get()?.bindSuccess(data)
            } else {
                val errorCode = json.optString("error_code")
                val errorMsg = json.optString("error_msg")
                // The numeric code is turned into a string because optString also renders a JSON
                // number as its digits, so both forms match. A missing error_code is empty and is
                // treated as a failure.
                if (errorCode == ResultCode.NATIVE_BIND_CANCEL.code.toString()) {
                    userCenterActivityWeakReference.get()?.bindCancel()
                } else {
                    userCenterActivityWeakReference.get()?.bindFailed(errorCode, errorMsg)
                }
            }
        } catch (e: JSONException) {
            LogUtil.d("绑定结果解析错误")
            // A parse error is reported as a failure with an empty code and the exception text as
            // the message.
            userCenterActivityWeakReference.get()?.bindFailed("", e.toString())
            e.printStackTrace()
        }
    }
}
