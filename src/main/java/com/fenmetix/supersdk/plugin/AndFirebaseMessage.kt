/*
 * Connects Firebase Cloud Messaging to the SDK's event bus. On the create event it starts an
 * asynchronous token request and caches the result. A later login event wraps the cached token in
 * FirebaseInfo for UserSDKCallback, and a token-request plugin event sends it to Unity through
 * SuperSDKMessager. Two other plugin event types subscribe to or unsubscribe from comma-separated
 * topic lists. Login and token requests read whatever is cached at that moment, so they carry the
 * real token only after the create event's task has succeeded. All of this happens only if the
 * instance was built on the main thread, since that is the only case where it registers on the
 * bus.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.fenmetix.libsupersdk.asdk.UserSDKCallback
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.LoginSuccessEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.FirebaseInfo
import com.fenmetix.supersdk.SuperSDKMessager

class AndFirebaseMessage {
    /**
     * Changes only when the token task started in onCreate succeeds; a failed task leaves the
     * previous value in place.
     */
    private var firebaseToken: String = ""
    private var mActivity: Activity? = null
    companion object {
        const val FIREBASE_TOKEN = "FirebaseTokenGet"
        const val SUBSCRIBE_TOPIC = "FirebaseTopicSubscribe"
        const val UNSUBSCRIBE_TOPIC = "FirebaseTopicUnsubscribe"
        const val TOPIC_NAME = "topicName"
    }

    private var unityObj: String? = null
    private var unityPluginCallback: String? = null

    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d("Firebase通知已经开启")
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun onCreate(event: CreateEvent){
        // The cast throws if the create event's context is not an Activity.
        mActivity = event.context as Activity
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            //GET FB token
            firebaseToken = task.result
            LogUtil.d("FireBase Token:  ${firebaseToken}")
        }
    }

    @Subscribe
    fun onLogin(event: LoginSuccessEvent){
        // Nothing here waits for the token task, so this sends the value cached at the moment of
        // login.
        var extensionData = FirebaseInfo(firebaseToken)
        LogUtil.d("FireBase token send to client:  ${firebaseToken}")
        UserSDKCallback.getInstance().extendSDK(extensionData)
    }

    @Subscribe
    fun subscribeTopic(event: PluginEvent) {
        // Each PluginEvent handler in this class checks the type itself and does nothing for other
        // types.
        when (event.type) {
            SUBSCRIBE_TOPIC -> {
                val topicNames = event.getParams(TOPIC_NAME)
                if(topicNames.isNullOrEmpty()){
                    LogUtil.d("Firebase订阅主题参数为空")
                    return
                }
                // Splitting and converting to a set removes repeated names, so "news,sale,news"
                // gives two subscriptions. Spaces are not trimmed, so "news, sale" subscribes to "
                // sale".
                val topicSet = topicNames.split(",").toSet()
                topicSet.forEach { topic ->
                    Firebase.messaging.subscribeToTopic(topic)
                        .addOnCompleteListener { task ->
                            if(task.isSuccessful){
                                LogUtil.d("Firebase订阅主题成功: $topic")
                            } else {
                                LogUtil.d("Firebase订阅主题失败: $topic")
                            }
                        }
                }
            }
        }
    }

    @Subscribe
    fun unsubscribeTopic(event: PluginEvent) {
        when (event.type) {
            UNSUBSCRIBE_TOPIC -> {
                val topicNames = event.getParams(TOPIC_NAME)
                if(topicNames.isNullOrEmpty()){
                    LogUtil.d("Firebase退订主题参数为空")
                    return
                }
                val topicSet = topicNames.split(",").toSet()
                // Unlike subscribing, no completion listener is attached here, so the log line
                // runs as soon as the request is issued, not when it finishes.
                topicSet.forEach { topic ->
                    Firebase.messaging.unsubscribeFromTopic(topic)
                    LogUtil.d("Firebase退订主题: $topic")
                }
            }
        }
    }

    @Subscribe
    fun getToken(event: PluginEvent) {
        when (event.type) {
            FIREBASE_TOKEN -> {
                LogUtil.d("FireBase Client Req Token:  ${firebaseToken}")
                unityObj = event.getParams("UNITY_OBJ")
                unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK")
                // Both Unity routing values must be non-empty; otherwise the request is dropped
                // without a reply.
                if(!unityObj.isNullOrEmpty() && !unityPluginCallback.isNullOrEmpty()){
                    SuperSDKMessager.sendMessage(3, unityObj, unityPluginCallback, firebaseToken)
                }
            }
        }
    }
}
