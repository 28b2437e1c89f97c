package com.fenmetix.opensdk.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri

object ImageUtils {
    /** the picked image (the picker's content uri, which the page's file input reads) */
    fun getUri(data: Intent, activity: Activity): Uri = data.data!!
}
