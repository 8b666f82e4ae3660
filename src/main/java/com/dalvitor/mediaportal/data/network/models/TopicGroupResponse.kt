/*
 * Describes one topic group by id and name, with an optional nullable source group id.
 */
package com.dalvitor.mediaportal.data.network.models

data class TopicGroupResponse(
    val topicGroupId: Int,
    val groupName: String,
    val sourceGroupId: String?
)
