/*
 * Reads the JSON "data" array into topicGroupsResponse, a list of topic group entries.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class GetTopicGroupsResponse(
    @SerializedName("data") val topicGroupsResponse: List<TopicGroupResponse>,
)
