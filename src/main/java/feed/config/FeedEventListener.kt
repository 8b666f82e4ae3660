/*
 * Receives feed events parsed by FeedEventBridge together with their raw data string.
 */
package feed.config

interface FeedEventListener {
    fun onFeedEvent(feedEvent: FeedEvent, data: String)
}
