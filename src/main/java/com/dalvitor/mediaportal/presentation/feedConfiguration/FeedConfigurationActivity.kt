/*
 * Hosts a web form for adding or editing a feed tile and returns the outcome to the caller. An
 * optional tile in the intent picks the mode, and the matching raw script template is filled with
 * the token and tile fields. That script is injected each time a page starts loading. The page
 * reports back through a JavaScript bridge, and on success the parsed data is returned with
 * RESULT_OK and the screen closes.
 */
package com.dalvitor.mediaportal.presentation.feedConfiguration

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelLazy
import app.base.BaseActivity
import app.mapper.FeedConfigurationData
import app.modules.baseUrl
import app.util.readHtml
import com.google.gson.Gson
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.LollipopFixedWebView
import com.dalvitor.mediaportal.domain.models.FeedTile
import feed.config.FeedEvent
import feed.config.FeedEventBridge
import feed.config.FeedEventListener
import feed.config.FeedTileEditViewModel

class FeedConfigurationActivity(override val layoutId: Int = R.layout.activity_webview) :
    BaseActivity(),
    FeedEventListener {
    private val viewModel: FeedTileEditViewModel by ViewModelLazy(
        FeedTileEditViewModel::class,
        { viewModelStore },
        { viewModelFactory }
    )

    /**
     * onPageStarted reads this, so it must be filled before the page loads; onCreate sets it
     * before calling loadUrl.
     */
    private var injectedScript: String = ""

    /**
     * feedTile being null means add mode, otherwise edit mode, so the cancel is reported for the
     * mode in use.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // check state
        if (viewModel.feedTile == null) {
            viewModel.cancelAddFeed()
        } else {
            viewModel.cancelUpdateFeed()
        }
    }

    /**
     * Every close, whether from back or after a result, slides the screen down instead of using
     * the default exit.
     */
    override fun finish() {
        overridePendingTransition(R.anim.no_animation, R.anim.slide_down)
        super.finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // get feed tile from intent
        viewModel.feedTile = intent.getParcelableExtra("feedConfigurationActivity.feedTile")

        // viewModel.url receives a title string here, not a web address.
        viewModel.url = if (viewModel.feedTile != null) {
            resources.getString(R.string.config_feed)
        } else {
            resources.getString(R.string.add_feed)
        }
        setTitle(viewModel.url)

        // injectedScript mapping data for web view
        this.injectedScript = if (viewModel.feedTile == null) buildAddFeedScript() else {
            buildEditFeedScript(viewModel.feedTile!!)
        }

        val webView = findViewById<LollipopFixedWebView>(R.id.webView)

        // load webView
        webView.loadUrl(baseUrl("https://app.monitoring.example/#/public/feed-filters?include_data=1"))
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(FeedEventBridge(this), "FeedConfigurationBridge")
        webView.webViewClient = object : WebViewClient() {
            // Runs on every main-frame page start, including redirects, so the form data is
            // injected again each time.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // injectedScript form mapping data
                view.evaluateJavascript(injectedScript, null)
            }
        }
    }

    private fun buildAddFeedScript(): String {
        val configFeedScript = readHtml(resources.openRawResource(R.raw.add_feed))
            .replace("<<token>>", viewModel.token)
        return configFeedScript
    }

    /**
     * Text fields go through escapeForScript so quotes or newlines in a title or search text
     * cannot break the script's string literals; sortOrder and supportSyndication are inserted via
     * toString.
     */
    private fun buildEditFeedScript(feedTile: FeedTile): String {
        val configFeedScript = readHtml(resources.openRawResource(R.raw.edit_feed))
            .replace("<<token>>", viewModel.token)
            .replace("<<saved_search_id>>", escapeForScript(feedTile.savedSearchID))
            .replace(
                "<<search_text>>", escapeForScript(feedTile.searchText)
            )
            .replace("<<user_id>>", escapeForScript(feedTile.userId))
            .replace("<<sort_order>>", feedTile.sortOrder.toString())
            .replace("<<title>>", escapeForScript(feedTile.title))
            .replace("<<support_syndication>>", feedTile.supportSyndication.toString())
        return configFeedScript
    }

    // escapes a value for use inside a JavaScript string literal (single or double quoted)
    private fun escapeForScript(value: String): String {
        val quoted = Gson().toJson(value)
        return quoted.substring(1, quoted.length - 1)
    }

    /**
     * This is the FeedEventListener callback of the activity handed to FeedEventBridge. The view
     * model hears of each event first. Gson returns null for empty data, and the let guard then
     * leaves supportSyndication untouched.
     */
    override fun onFeedEvent(event: FeedEvent, data: String) {
        this.dispatchEvent(event)
        val resultFeedConfiguration =
            Gson().fromJson(
                data,
                FeedConfigurationData::class.java
            )
        resultFeedConfiguration?.let {
            viewModel.feedTile?.supportSyndication = resultFeedConfiguration.isSupportSyndication
        }
        // Only success events set a result and close; failures keep the form open.
        if (event == FeedEvent.ADD_SUCCESS || event == FeedEvent.EDIT_SUCCESS) {
            Intent().apply {
                putExtra("feedConfiguration.resultData", resultFeedConfiguration)
            }.also { intent ->
                setResult(RESULT_OK, intent)
            }
            finish()
        }
    }

    private fun dispatchEvent(event: FeedEvent) {
        when (event) {
            FeedEvent.ADD_SUCCESS -> {
                viewModel.addFeedSucceeded()
            }
            FeedEvent.ADD_FAILED -> {
                viewModel.addFeedFailed()
            }
            FeedEvent.EDIT_SUCCESS -> {
                viewModel.updateFeedSucceeded()
            }
            FeedEvent.EDIT_FAILED -> {
                viewModel.updateFeedFailed()
            }
            else -> {

            }
        }
    }

}
