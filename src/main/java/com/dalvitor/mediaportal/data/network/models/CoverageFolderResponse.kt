/*
 * Holds per-media-type coverage counts that Gson maps from snake_case keys, along with a
 * total_rows figure.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * The 0 defaults apply only to Kotlin callers that omit an argument, and the types stay nullable,
 * so readers must still handle null.
 */
data class CoverageFolderResponse(
    @SerializedName("internet_count") val internetCount: Int? = 0,
    @SerializedName("social_network_count") val socialNetworkCount: Int? = 0,
    @SerializedName("am_radio_count") val amRadioCount: Int? = 0,
    @SerializedName("fm_radio_count") val fmRadioCount: Int? = 0,
    @SerializedName("images_and_videos_count") val imageAndVideosCount: Int? = 0,
    @SerializedName("newspaper_count") val newsPaperCount: Int? = 0,
    @SerializedName("tv_count") val tvCount: Int? = 0,
    @SerializedName("magazine_count") val magazineCount: Int? = 0,
    @SerializedName("forums_count") val forumCount: Int? = 0,
    @SerializedName("blog_count") val blogCount: Int? = 0,
    @SerializedName("total_rows") val totalRows: Int? = 0
)
