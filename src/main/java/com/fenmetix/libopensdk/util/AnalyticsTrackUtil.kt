package com.fenmetix.libopensdk.util

import com.fenmetix.libopensdk.constant.TrackEventType

/**
 * Tracking events: each is recorded in the log with its event number (no analytics backend here).
 */
object AnalyticsTrackUtil {

    @JvmOverloads
    fun reportLogin(type: TrackEventType, errorCode: String? = "", errorMsg: String? = "") {
        report("login", type.eventNo.toString(), type.name, "", errorCode, errorMsg)
    }

    fun reportPay(type: TrackEventType) {
        report("pay", type.eventNo.toString(), type.name, "", "", "")
    }

    fun report(step: String, reportNum: String, eventName: String, states: String, errorCode: String?, errorMsg: String?) {
        LogUtil.d("track $reportNum $eventName step=$step states=$states errorCode=$errorCode errorMsg=$errorMsg")
    }
}
