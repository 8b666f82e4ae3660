package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * topicList is tagged "totalTopics"; topicsCount defaults to 0 when not supplied.
 */
data class TopicsData(
    @c_2("totalTopics")
    val topicList: List<TopicItem>,
    @c_2("topicsCount")
    val topicsCount: Int = 0
)
