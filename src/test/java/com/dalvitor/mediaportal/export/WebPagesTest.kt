package com.dalvitor.mediaportal.export

import android.content.Intent
import android.webkit.WebView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.presentation.base.webview.WebViewActivity
import com.dalvitor.mediaportal.presentation.copyrightTerms.CopyrightTermsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web view screens load the page they are given, or their own. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest : StandInTest() {

    @Test
    fun webViewActivityLoadsTheUrlAndTitleOfItsExtras() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("com.dalvitor.webview.title", "Terms").putExtra("com.dalvitor.webview.url", "${server.url}web/terms")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The title extra becomes the action bar title.
        assertEquals("Terms", activity.supportActionBar!!.title.toString())
        assertEquals("${server.url}web/terms", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun copyrightTermsActivityLoadsTheTermsPage() {
        // No intent extras are given; the URL comes from the activity itself.
        val activity = Robolectric.buildActivity(CopyrightTermsActivity::class.java).setup().get()
        assertEquals("https://learn.monitoring.example/article/copyright-terms-of-use/",
            shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
