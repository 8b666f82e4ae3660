/*
 * Holds the JSON reply for media items in topics, parsed with Gson. The outer object has a success
 * flag and a Data block. Data pairs a total count with the list of items.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class TopicFeedsResponse(
    val success: Boolean,
    val data: Data
) {
    data class Data(
        val totalMediaItems: Int,
        val mediaItems: List<MediaItem>
    )

    data class MediaItem(
        val sourceId: Int,
        val publishedDateTime: String,
        val summary: String?,
        val outletName: String?,
        val mediaTypeName: String,
        val mediaItemId: Long,
        val authorName: String?,
        val mediaTypeId: Int,
        val headline: String?,
        val prospectId: Long,
        val topicId: Int,
        val topicName: String,
        val sentimentLabel: String?,
        @SerializedName("__search_after")
        val searchAfter: String,
        val contentRights: ContentRights?,
        var summaryId: String = "",
        var copyrightRestricted: Boolean = false
    )
}
