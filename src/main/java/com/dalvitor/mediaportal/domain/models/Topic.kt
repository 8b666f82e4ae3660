/*
 * Models a topic by id, name, type and group, plus mutable client state: filter media types, a
 * new-item count, filter selection and deletion outcome flags.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.presentation.main.filter.FilterItem

data class Topic(
    val topicId: Int,
    var topicName: String,
    @Transient val topicType: TopicType = TopicType.UN_GROUP,
    val topicTypeLabel: String = "",
    val topicTypeId: Int,
    val isAdministrator: Boolean = false,
    var topicGroupId: Int,
    @Transient var mediaTypeList: List<FilterItem> = mutableListOf(),

    @Transient var topicNewCount: Int = 0,

    @Transient var isFilterSelected: Boolean = false,

    @Transient var isDeleted: Boolean = false,
    @Transient var isDeletionFailed: Boolean = false
)
