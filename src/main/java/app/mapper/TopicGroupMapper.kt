/*
 * Groups topic items into lists keyed by topic type id, each sorted by name ignoring case. Every
 * item first becomes a Topic marked UN_GROUP, carrying all media type filter items except the all
 * item. Then each distinct type other than TOPICS gets its own entry. Finally the UN_GROUP key
 * receives the topics that have an empty type label or the TOPICS type.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.TopicItem
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicType
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import mapper.Mapper
import javax.inject.Inject

class TopicGroupMapper @Inject constructor() : Mapper<List<TopicItem>, Map<Int, List<Topic>>>() {

    override fun map(from: List<TopicItem>): Map<Int, List<Topic>> {
        return groupByTopicType(from)
    }

    private fun groupByTopicType(topicGroups: List<TopicItem>): Map<Int, List<Topic>> {
        val topics: MutableList<Topic> = mutableListOf()
        // Distinct keeps the first-seen order of type ids, which sets the insertion order of the
        // returned map.
        val topicTypes = topicGroups.map { topicGroup ->
            topicGroup.topicTypeId
        }.distinct().toList()
        val topicSortMap: MutableMap<Int, List<Topic>> = mutableMapOf()

        topicGroups.forEach { topicGroup ->
            val mediaTypeList = mutableListOf<FilterItem>()

            if (mediaTypeList.isEmpty()) {
                mediaTypeList.addAll(FilterOption.FEED_FILTER_MEDIA_TYPE.getFilterItems().toMutableList().apply {
                    remove(FilterItem.FILTER_ITEM_ALL_MEDIA_TYPE)
                })
            }
            topics.add(
                Topic(
                    topicId = topicGroup.topicId.toInt(),
                    topicName = topicGroup.topicName,
                    topicType = TopicType.UN_GROUP,
                    topicTypeLabel = topicGroup.topicType,
                    topicTypeId = topicGroup.topicTypeId,
                    mediaTypeList = mediaTypeList,
                    isAdministrator = topicGroup.isAdministrator,
                    topicGroupId = topicGroup.topicGroupId
                )
            )
        }

        // TOPICS-type topics get no entry of their own; they are merged under UN_GROUP below.
        topicTypes.forEach { topicType ->
            if (topicType != TopicType.TOPICS.topicTypeId) { // Handle topic group later
                topicSortMap[topicType] =
                    topics.filter { topic ->
                        topic.topicTypeId == topicType
                    }.sortedWith(
                        TopicNameOrderComparator(String.CASE_INSENSITIVE_ORDER)
                    )
            }
        }

        // With no items the map stays empty. Otherwise the UN_GROUP entry is written last and
        // replaces any entry already stored under that key, even when the filter matches nothing
        // and the list is empty.
        if (topics.isNotEmpty()) {
            //Merge un group topic and topic group together
            topicSortMap[TopicType.UN_GROUP.topicTypeId] =
                topics.filter { topic ->
                    topic.topicTypeLabel.isEmpty() ||
                            topic.topicTypeId == TopicType.TOPICS.topicTypeId
                }.sortedWith(TopicNameComparator(String.CASE_INSENSITIVE_ORDER))
        }
        return topicSortMap
    }
}
