/*
 * Models a feed-to-topic migration result: a success flag wraps total and migrated feed counts and
 * one entry per feed, linking topic_id to saved_search_id with a migrated flag.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class MigrateFeedsToTopicsResponse(
    val success: Boolean,
    val data: MigrateFeedsToTopicsResponseData
) {
    data class MigrateFeedsToTopicsResponseData(
        val totalFeedsCount: Int,
        val totalMigratedCount: Int,
        val result: List<MigratedFeed>
    ) {
        data class MigratedFeed(
            @SerializedName("topic_id")
            val topicId: Int,
            @SerializedName("saved_search_id")
            val savedSearchId: String,
            val isMigrated: Boolean
        )
    }
}
