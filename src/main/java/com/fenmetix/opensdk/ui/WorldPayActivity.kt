package com.fenmetix.opensdk.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenmetix.libopensdk.base.R

/**
 * Shows the WorldPay page of the "url" extra. A navigation to the pay scheme finishes with that uri as data;
 * back finishes without it.
 */
class WorldPayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("the String form serves every API level")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme != getString(R.string.opensdk_pay_scheme)) return false
                setResult(RESULT_OK, Intent().setData(uri))
                finish()
                return true
            }
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
