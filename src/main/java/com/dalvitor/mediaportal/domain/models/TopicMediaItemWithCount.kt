/*
 * Pairs feed response media items with a nullable total count that is stored separately from the
 * list size.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.data.network.models.TopicFeedsResponse

data class TopicMediaItemWithCount(
    val list: List<TopicFeedsResponse.MediaItem>,
    val totalCount: Int?
)
