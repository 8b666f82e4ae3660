/*
 * Maps a topic item to a Topic, converting its id to an Int and attaching the media-type filter
 * items.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.TopicItem
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption

import javax.inject.Inject

import mapper.Mapper

class TopicMapper @Inject constructor() : Mapper<TopicItem, Topic>() {
    override fun map(from: TopicItem): Topic {
        // toMutableList makes a new list on each call, so removing the all-media-type entry leaves
        // the filter option's own items untouched.
        val tagList = FilterOption.FEED_FILTER_MEDIA_TYPE.getFilterItems().toMutableList()
        tagList.remove(FilterItem.FILTER_ITEM_ALL_MEDIA_TYPE)
        return Topic(
            topicId = from.topicId.toInt(),
            topicName = from.topicName,
            topicTypeLabel = from.topicType,
            topicTypeId = from.topicTypeId,
            isAdministrator = from.isAdministrator,
            topicGroupId = from.topicGroupId,
            mediaTypeList = tagList
        )
    }
}
