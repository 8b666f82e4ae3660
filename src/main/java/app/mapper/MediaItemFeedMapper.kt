/*
 * Builds a list-level news feed item from a topic feed media item, then fills in its display time.
 * Fields are copied or defaulted at construction, and deliveredTime is added afterwards because it
 * depends on the feed's media type.
 */
package app.mapper

import android.content.Context

import com.dalvitor.mediaportal.data.network.models.TopicFeedsResponse
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment

import app.util.formatDate
import app.util.formatRelativeTime
import app.util.isBroadcast
import app.util.isPrint
import app.util.parseDate
import app.util.utcTimeZone

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

@Singleton
class MediaItemFeedMapper @Inject constructor(private val context: Context) :
    Mapper<TopicFeedsResponse.MediaItem, NewsFeed>() {
    override fun map(from: TopicFeedsResponse.MediaItem): NewsFeed {
        // The media type is resolved from the raw id so that the time branch below can test it
        // through the feed.
        val mediaType = MediaType.ofValue(from.mediaTypeId)

        // A missing headline, outlet, author or summary becomes an empty string. The summary fills
        // both fullText and description, though description keeps a null. parentId is always empty
        // in this mapper.
        val feed = NewsFeed(
            mediaTypeId = from.mediaTypeId,
            mediaItemId = from.mediaItemId.toString(),
            summaryId = from.summaryId,
            prospectId = from.prospectId.toString(),
            headline = from.headline ?: "",
            mediaType = mediaType,
            mediaTypeName = from.mediaTypeName,
            parentId = "",
            sentiment = Sentiment.ofValue(from.sentimentLabel),
            sourceName = from.outletName ?: "",
            author = from.authorName ?: "",
            isCopyRightRestricted = from.copyrightRestricted,
            fullText = from.summary ?: "",
            description = from.summary,
            rawDeliveredTime = from.publishedDateTime,
            contentRights = from.contentRights,
            searchAfter = from.searchAfter,
            topicId = from.topicId

        )

        // The run block makes the feed the receiver, so isBroadcast and isPrint are evaluated on
        // this feed.
        feed.run {
            // A blank published time yields an empty display time.
            deliveredTime = if (from.publishedDateTime.isNotBlank()) {
                // Broadcast and print times go straight to relative formatting. Other types are
                // first parsed as UTC and reformatted with a zone-offset pattern, and only then
                // made relative.
                if (isBroadcast() or isPrint()) {
                    from.publishedDateTime.formatRelativeTime(context)
                } else {
                    from.publishedDateTime.parseDate(timezone = utcTimeZone)
                        .formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                        .formatRelativeTime(context)
                }
            } else
                ""
        }

        return feed
    }
}
