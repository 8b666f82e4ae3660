package app.mapper

import android.content.Context
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.NewsFeedItemWithCount
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.TopicMediaItemWithCount
import app.util.formatDate
import app.util.formatRelativeDate
import app.util.getUtcTimeZone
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

    /**
     * Builds one NewsFeed per item in input order. id is always empty, and totalCount is passed on
     * as a string.
     */
    override fun map(from: TopicMediaItemWithCount): NewsFeedItemWithCount {
        val list = mutableListOf<NewsFeed>()
        for(item in from.list) {
            val mediaType =  MediaType.ofValue(item.mediaTypeId)
            // Headline, author, summary and outlet fall back to empty strings when null, while
            // fullText keeps the raw summary, null included.
            val feed = NewsFeed(
                mediaId                 = item.mediaTypeId,
                mediaItemId             = item.mediaItemId.toString(),
                summaryId               = item.summaryId,
                id                      = "",
                prospectId              = item.prospectId.toString(),
                title                   = item.headline ?: "",
                mediaTypeNew            = mediaType,
                type                    = item.mediaTypeName,
                headlineAuthor          = item.authorName ?: "",
                sentiment               = Sentiment.ofValue(item.sentimentLabel),
                preview                 = item.summary ?: "",
                headlinePublisher       = item.outletName ?: "",
                fullText                = item.summary,
                publishedDateTime       = item.publishedDateTime,
                topic                   = item.topicName,
                copyrightRestricted     = item.copyrightRestricted,
                contentRight            = item.contentRights,
                searchAfter             = item.searchAfter,
                topicId                 = item.topicId,
            )
            // A blank publishedDateTime gives an empty delivered time. Broadcast and print items
            // are formatted relative to now straight from the raw string. Other items are first
            // parsed as UTC and rewritten with an explicit offset (yyyy-MM-dd'T'HH:mm:ssZZZZZ)
            // before relative formatting.
            feed.deliveredTime = if(item.publishedDateTime.isNotBlank()) {
                if(isBroadcast(feed) || isPrint(feed)) {
                    item.publishedDateTime.formatRelativeDate(context)
                } else {
                    item.publishedDateTime.parseDate(timeZone = getUtcTimeZone())
                        .formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                        .formatRelativeDate(context)
                }
            } else {
                ""
            }
            list.add(feed)
        }
        return NewsFeedItemWithCount(list = list, totalCount = from.totalCount.toString())
    }
}
