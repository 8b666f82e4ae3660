/*
 * Maps a topic detail response to a Topic marked as TopicType.UN_GROUP. The response's own type
 * text is kept as topicTypeLabel, along with its type id, name, group id and admin flag.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicType
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import mapper.Mapper
import javax.inject.Inject

class TopicDetailMapper @Inject constructor() : Mapper<TopicDetail, Topic>() {
  override fun map(from: TopicDetail): Topic {

      val mediaTypeList = mutableListOf<FilterItem>()

      // The list is freshly created and empty here, so the topic always gets every media type
      // filter item except the all item.
      if (mediaTypeList.isEmpty()) {
          mediaTypeList.addAll(FilterOption.FEED_FILTER_MEDIA_TYPE.getFilterItems().toMutableList().apply {
              remove(FilterItem.FILTER_ITEM_ALL_MEDIA_TYPE)
          })
      }

      return Topic(
          topicId = from.topicId,
          topicName = from.topicName,
          topicType = TopicType.UN_GROUP,
          topicTypeLabel = from.topicType,
          topicTypeId = from.topicTypeId,
          mediaTypeList = mediaTypeList,
          isAdministrator = from.isAdministrator,
          topicGroupId = from.topicGroupId
      )
  }
}
