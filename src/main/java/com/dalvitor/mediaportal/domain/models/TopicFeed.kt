/*
 * Immutable value holding one topic feed entry: its text, outlet, author, media type, identifiers
 * and topic, plus content rights, which may be null.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.data.network.models.ContentRights

data class TopicFeed(
    val publishedDateTime: String,
    val summary: String,
    val outletName: String,
    val mediaTypeName: String,
    val mediaItemId: Long,
    val authorName: String,
    val mediaTypeId: Int,
    val headline: String,
    val prospectId: Long,
    val topicId: Int,
    val topicName: String,
    val contentRights: ContentRights?
)
