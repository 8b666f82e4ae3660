package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * totalCount is a Long; both fields are non-null and have no defaults.
 */
data class UnreadNewsFeedResponse (
    @SerializedName("total_count")
    val totalCount: Long,
    @SerializedName("saved_search_id")
    val savedSearchId: String
)
