/*
 * Holds the values for creating a topic, with ID and type lists carried as single strings and
 * optional per-user share entries.
 */
package com.dalvitor.mediaportal.data.network.models.request

/**
 * topicGroupId is the only var, so it can change after construction; it defaults to -1.
 */
data class TopicCreateRequest(
    val topicName: String,
    val searchText: String,
    val topicTypeId: Int,
    val shareAdmin: Boolean = false,
    val newsFeedIds: String,
    val mediaTypeIdList: String,
    val stateIdList: String,
    val sentimentTypes: String,
    val sourceIdList: String,
    val excludedCommentatorIdList: String,
    val excludedClassificationIdList: String,
    val excludedSourceIdList: String,
    val commentatorList: String,
    val topicShareDetails : List<TopicShareDetail>? = null,
    var topicGroupId: Int = -1
) {
    /**
     * displayName defaults to an empty string but may also be null.
     */
    data class TopicShareDetail(
        val userId : Int,
        val isAdministrator : Boolean = false,
        val displayName : String? = ""
    )
}
