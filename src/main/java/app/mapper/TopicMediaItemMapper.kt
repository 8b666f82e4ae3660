/*
 * Converts a page of topic media items into NewsFeed entries, one per item in input order, and
 * returns them with the total count as a string. After each feed is built, its deliveredTime is
 * filled with relative-time text, using the injected Context for formatting.
 */
package app.mapper

import android.content.Context
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.NewsFeedItemWithCount
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.TopicMediaItemWithCount
import app.util.formatDate
import app.util.formatRelativeTime
import app.util.utcTimeZone
import app.util.isBroadcast
import app.util.isPrint
import app.util.parseDate
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TopicMediaItemMapper @Inject constructor(
    private val context: Context
): Mapper<TopicMediaItemWithCount, NewsFeedItemWithCount>() {

    override fun map(from: TopicMediaItemWithCount): NewsFeedItemWithCount {
        val list = mutableListOf<NewsFeed>()
        for(item in from.list) {
            val mediaType =  MediaType.ofValue(item.mediaTypeId)
            // The summary fills both description and fullText. A missing headline, author, summary
            // or outlet becomes an empty string, and searchAfter is carried over as is.
            val feed = NewsFeed(
                mediaTypeId                 = item.mediaTypeId,
                mediaItemId             = item.mediaItemId.toString(),
                summaryId               = item.summaryId,
                parentId                      = "",
                prospectId              = item.prospectId.toString(),
                headline                   = item.headline ?: "",
                mediaType            = mediaType,
                mediaTypeName                    = item.mediaTypeName,
                author          = item.authorName ?: "",
                sentiment               = Sentiment.ofValue(item.sentimentLabel),
                description                 = item.summary ?: "",
                sourceName       = item.outletName ?: "",
                fullText                = item.summary ?: "",
                rawDeliveredTime       = item.publishedDateTime,
                isCopyRightRestricted     = item.copyrightRestricted,
                contentRights            = item.contentRights,
                searchAfter             = item.searchAfter,
                topicId                 = item.topicId,
            )
            // A blank publishedDateTime gives an empty deliveredTime instead of being parsed.
            feed.deliveredTime = if(item.publishedDateTime.isNotBlank()) {
                // Broadcast and print items pass the raw string straight to formatRelativeTime.
                // Other types are first parsed as UTC and reformatted to a pattern with a zone
                // offset, and that string then gets the same relative formatting.
                if(feed.isBroadcast() || feed.isPrint()) {
                    item.publishedDateTime.formatRelativeTime(context)
                } else {
                    item.publishedDateTime.parseDate(timezone = utcTimeZone)
                        .formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                        .formatRelativeTime(context)
                }
            } else {
                ""
            }
            list.add(feed)
        }
        return NewsFeedItemWithCount(list = list, totalCount = from.totalCount.toString())
    }
}
