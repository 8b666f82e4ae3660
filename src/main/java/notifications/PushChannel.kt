/*
 * Fixed notification channels, each pairing the ID used to register and post with a visible name.
 */
package notifications

sealed class PushChannel(val channelID: String, val channelName: String) {
    class FeedChannel : PushChannel("feed_notification", "Feeds")
    class OtherChannel : PushChannel("channel_other_id", "Others")
}
