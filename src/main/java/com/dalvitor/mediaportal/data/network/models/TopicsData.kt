package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * topicList is tagged "totalTopics"; topicsCount defaults to 0 when not supplied.
 */
data class TopicsData(
    @SerializedName("totalTopics")
    val topicList: List<TopicItem>,
    @SerializedName("topicsCount")
    val topicsCount: Int = 0
)
