/*
 * Wraps a list of TopicOrderData in one request object.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.dalvitor.mediaportal.domain.models.TopicOrderData

data class UpdateTopicOrderRequest(
    val navbarSortOrder: List<TopicOrderData>
)
