package com.dalvitor.mediaportal.presentation.copyrightTerms

import android.annotation.SuppressLint
import android.os.Bundle
import app.base.BaseActivity
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.LollipopFixedWebView

class CopyrightTermsActivity(override val layoutId: Int = R.layout.activity_webview) :
    BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initial ui
        val webView = findViewById<LollipopFixedWebView>(R.id.webView)
        // JavaScript is enabled before the fixed page loads. Nothing is read from the intent.
        webView.settings.javaScriptEnabled = true

        // open copyright term
        webView.loadUrl("https://learn.monitoring.example/article/copyright-terms-of-use/")
    }
}
