/*
 * Shows a JavaScript-enabled web page, and the launching intent decides which one: a page given by
 * the caller, or a fixed contact page when no title extra is passed.
 */
package com.dalvitor.mediaportal.presentation.base.webview

import android.annotation.SuppressLint
import android.os.Bundle
import app.base.BaseActivity
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.LollipopFixedWebView

class WebViewActivity(override val layoutId: Int = R.layout.activity_webview) : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initial ui
        val webView = findViewById<LollipopFixedWebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true

        // get bundle
        val title = intent.getStringExtra(
            "com.dalvitor.webview.title"
        )
        // title given: show it and load the given url
        if (title != null && intent.getStringExtra("com.dalvitor.webview.title") != null) {
            setTitle(intent.getStringExtra("com.dalvitor.webview.title"))

            val url = intent.getStringExtra("com.dalvitor.webview.url")
            if (url != null) {
                // open url webview
                webView.loadUrl(url)
            }
        } else {
            // open contact us
            webView.loadUrl(CONTACT_US_URL)
        }
    }

    companion object {
        private const val CONTACT_US_URL = "https://www.monitoring.example/contact-us/"
    }
}
