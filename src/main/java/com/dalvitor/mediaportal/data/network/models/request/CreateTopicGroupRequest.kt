/*
 * Request body carrying only the name for a new topic group.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class CreateTopicGroupRequest(
    val groupName: String,
)
