/*
 * Shows social-network embed HTML and hands link navigations to openHyperlink instead of opening
 * them in place. setupWebView must run first: it sets the tap tracker, turns on JavaScript and DOM
 * storage, and installs the client. loadHtmlContent then loads the markup and sets
 * trackEmbedOnLoad, which makes each later resource load post the width CSS fix. Lifecycle
 * callbacks forward to the WebView's own resume, pause and destroy.
 */
package com.dalvitor.mediaportal.customWebView

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.util.openHyperlink

@SuppressLint("SetJavaScriptEnabled")
class SocialNetworkWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseWebViewEmbed(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    /**
     * Set on each loadHtmlContent call and kept for all resource loads until the next call.
     */
    private var trackEmbedOnLoad = false
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // Keeps the embedded iframe and span within the width of the view
        private const val CSS_LAYOUT_FIX =
            "javascript:" +
                    "document.getElementsByTagName('iframe')[1].style.maxWidth='100%';" +
                    "document.getElementsByTagName('span')[0].style.maxWidth='100%';" +
                    "void 0;"
    }

    fun setupWebView(trackTapEmbed: () -> Unit) {
        this.trackTapEmbed = trackTapEmbed
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView, url: String) {
                // Runs once per loaded resource, so the fix may be injected many times; each run
                // sets the same styles again.
                if (trackEmbedOnLoad) {
                    scheduleLayoutFix()
                }
                super.onLoadResource(view, url)
            }

            // Returning true after the hand-off stops the WebView from navigating away, so the
            // embed stays shown.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                openExternalUrl(request.url.toString())
                return true
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                openExternalUrl(url)
                return true
            }
        }
    }

    fun loadHtmlContent(baseUrl: String, html: String, trackEmbed: Boolean) {
        trackEmbedOnLoad = trackEmbed
        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", "")
    }

    override fun onResume(owner: LifecycleOwner) {
        onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        onPause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroy()
    }

    private fun scheduleLayoutFix() {
        // Posting defers the loadUrl call until the current callback has returned.
        mainHandler.post { injectLayoutCss(this) }
    }

    private fun injectLayoutCss(webView: WebView) {
        webView.loadUrl(CSS_LAYOUT_FIX)
    }

    private fun openExternalUrl(url: String?) {
        // Null, blank or about:blank URLs are dropped, so empty frame loads open nothing
        // externally.
        if (url.isNullOrBlank() || url.startsWith("about:blank", ignoreCase = true)) {
            return
        }
        context.openHyperlink(url)
    }
}
