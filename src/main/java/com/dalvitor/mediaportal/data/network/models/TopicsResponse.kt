package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * The topic list is tagged "data" rather than its property name.
 */
data class TopicsResponse(
    @SerializedName("data")
    val topicList: List<TopicItem>
)
