/*
 * Starts the Google Play in-app review flow when a plugin event of one type arrives, and reports
 * the outcome to a Unity callback. The bus events must come in order: create stores the Activity,
 * init builds the ReviewManager from it, and only then can report use both. Reading either
 * lateinit field before it is assigned throws.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.InitEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.SuperSDKMessager

class AndGooglePlayScore  {
    private lateinit var mActivity: Activity
    private lateinit var reviewMgr: ReviewManager
    private var unityObj: String? = null
    private var unityPluginCallback: String? = null

    companion object {
        private const val TYPE = "GooglePlayScoreInvoke"
    }
    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun create(event: CreateEvent) {
        mActivity = event.context as Activity
    }

    @Subscribe
    fun onInit(event: InitEvent) {
        reviewMgr = ReviewManagerFactory.create(mActivity)
    }

    @Subscribe
    fun report(event: PluginEvent) {
        val type = event.type
        // The match ignores case, so "googleplayscoreinvoke" also triggers the flow.
        if (!TYPE.equals(type, ignoreCase = true)) return
        LogUtil.d("trigger google review")
        // These are kept in fields because the outcome is reported from asynchronous callbacks
        // after this method returns. A second request made before the first completes overwrites
        // them.
        unityObj = event.getParams("UNITY_OBJ")
        unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK")
        val request = reviewMgr.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewMgr.launchReviewFlow(mActivity, reviewInfo)
                // The listener ignores the flow task's result, so finishing the flow always
                // reports "0".
                flow.addOnCompleteListener { _ ->
                    onReviewResult("0")
                }
            } else {
                try {
                    // If the exception is missing or is not a ReviewException, the cast throws and
                    // the catch reports "-200" instead.
                    val reviewErrorCode = (task.exception as ReviewException).errorCode
                    LogUtil.d("googleplay review has error$reviewErrorCode")
                    onReviewResult(reviewErrorCode.toString())
                } catch (e: Exception) {
                    onReviewResult("-200")
                }
            }
        }
    }

    private fun onReviewResult(result: String) {
        LogUtil.d("trigger OnReviewResult$result")
        // Without both Unity values, the result is only logged.
        if (null == unityObj || unityObj.isNullOrEmpty()) return
        if (null == unityPluginCallback || unityPluginCallback.isNullOrEmpty()) return
        SuperSDKMessager.sendMessage(3, unityObj, unityPluginCallback, result)

    }
}
