/*
 * Turns a loading image while the user center's WebView loads a page. The constructor stores an
 * endless rotation on the activity, onPageStarted shows the image and starts that rotation, and
 * onPageFinished stops it and hides the image.
 */
package com.fenmetix.opensdk.ui

import android.graphics.Bitmap
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

/**
 * The user center's page client: the loading image turns (the activity's animation) while a page loads.
 */
class UserCenterWebViewClient(private val loading: ImageView, private val activity: UserCenterActivity) : WebViewClient() {

    init {
        // A pivot at 0.5 of the image's own width and height turns it about its centre; it makes
        // one linear turn a second, repeated without end.
        activity.animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loading.visibility = View.VISIBLE
        loading.startAnimation(activity.animation)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        loading.clearAnimation()
        // INVISIBLE keeps the image's layout space.
        loading.visibility = View.INVISIBLE
    }
}
