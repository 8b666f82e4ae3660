/*
 * Carries one topic's alert data: a nullable immediate-alert title, creator id, topic id, shared
 * flag and topic name.
 */
package com.dalvitor.mediaportal.domain.models

data class TopicAlert(
    val immediateAlertTitle: String?,
    val creatorId: Int,
    val topicId: Int,
    val isShared: Boolean,
    val topicName: String
)
