package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * The topic list is tagged "data" rather than its property name.
 */
data class TopicsResponse(
    @c_2("data")
    val topicList: List<TopicItem>
)
