/*
 * Exposes sendEvent to JavaScript in a WebView and forwards each parsed event with its data to the
 * listener.
 */
package feed.config

import android.webkit.JavascriptInterface

class FeedEventBridge(private val callback: FeedEventListener) {
    @JavascriptInterface
    fun sendEvent(event: String, data: String) {
        callback.onFeedEvent(FeedEvent.fromEventName(event), data)
    }
}
