/*
 * Group-deletion request; deleteTopics defaults to true and topicGroupId to null.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class DeleteGroupRequest(
    var deleteTopics: Boolean = true,
    var topicGroupId: Int? = null,
)
