/*
 * Turns a push message's string map into a PushNotificationItem. It picks the channel from the
 * category, derives the notification ID, and builds a NewsFeed and a FeedTile from the payload.
 * These go as extras into an immutable PendingIntent that starts PushNotificationReceiver as a
 * service when tapped. Missing keys fall back to empty strings.
 */
package notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.services.PushNotificationReceiver
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PushNotificationFactory @Inject constructor(private val context: Context) {

    fun createNotificationItem(data: Map<String, String>): PushNotificationItem {
        // Truncated to Int; it serves as the PendingIntent request code and as the fallback
        // notification ID.
        val notificationHashId = System.currentTimeMillis().toInt()
        val notificationChannel = if(data["category"] == CATEGORY_FEED_NOTIFICATION) {
            PushChannel.FeedChannel()
        } else {
            PushChannel.OtherChannel()
        }
        val mediaItemId = data["media_item_id"]?.toIntOrNull()
        // A media item ID that is missing, non-numeric or -1 falls back to the timestamp: "42"
        // gives 42, while "abc" gives the timestamp.
        val notificationId = mediaItemId.takeIf { it != -1 } ?: notificationHashId
        val prospectId = data["prospect_id"] ?: ""
        val newsFeed = NewsFeed(
            mediaItemId = data["media_item_id"] ?: "",
            parentId = null,
            headline = "",
            prospectId = prospectId,
            isFromNotification = true
        )
        // With no comma the value is read as an Int: positive sets newsFeedIds, negative sets
        // topicId, zero or a non-numeric value sets neither.
        data["news_feed_ids"]?.let { feedIds ->
                if(feedIds.contains(",") || ((feedIds.toIntOrNull() ?: 0) > 0)) {
                    newsFeed.newsFeedIds = feedIds
                } else {
                    if((feedIds.toIntOrNull() ?: 0) < 0) {
                        // This cannot throw here, because toIntOrNull has already parsed the value
                        // as a negative number.
                        newsFeed.topicId = feedIds.toInt()
                    }
                }
        }
        val feedTile = FeedTile(
            savedSearchID = data["saved_search_id"] ?: "",
            title = data["title"] ?: ""
        )
        val contentReceiverIntent = Intent(context, PushNotificationReceiver::class.java).apply {
            putExtra("com.dalvitor.mediaportal.pushNotification.newsFeed", newsFeed)
            putExtra("com.dalvitor.mediaportal.pushNotification.feedTile", feedTile)
        }

        // A distinct request code per message keeps an earlier pending intent, and its extras,
        // from being reused.
        val contentIntent = PendingIntent.getService(
            context, notificationHashId, contentReceiverIntent, PendingIntent.FLAG_IMMUTABLE
        )
        // saved_search_id becomes the group, so the poster bundles the notifications of one saved
        // search together.
        return PushNotificationItem(
            id = notificationId,
            contentTitle = data["subtitle"] ?: "",
            contentText = data["body"] ?: "",
            subText = data["title"] ?: "",
            groupID = data["saved_search_id"] ?: "",
            pendingIntent = contentIntent,
            channel = notificationChannel
        )
    }

    companion object {
        private const val CATEGORY_FEED_NOTIFICATION = "feed_notification"
    }
}
