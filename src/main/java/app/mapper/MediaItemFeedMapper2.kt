/*
 * Copies a topic feed media item into a TopicFeed field by field. The nullable summary, outlet
 * name, author name and headline become empty strings when missing. Dates, ids, type and topic
 * fields and content rights pass through unchanged.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.TopicFeedsResponse
import com.dalvitor.mediaportal.domain.models.TopicFeed
import mapper.Mapper
import javax.inject.Inject

class MediaItemFeedMapper2 @Inject constructor() : Mapper<TopicFeedsResponse.MediaItem, TopicFeed>() {

    override fun map(from: TopicFeedsResponse.MediaItem): TopicFeed {
        return TopicFeed(
            publishedDateTime = from.publishedDateTime, summary = from.summary ?: "",
            outletName = from.outletName ?: "", mediaTypeName = from.mediaTypeName,
            mediaItemId = from.mediaItemId, authorName = from.authorName ?: "", mediaTypeId = from.mediaTypeId,
            headline = from.headline ?: "", prospectId = from.prospectId, topicId = from.topicId, topicName = from.topicName,
            contentRights = from.contentRights
        )
    }

}
