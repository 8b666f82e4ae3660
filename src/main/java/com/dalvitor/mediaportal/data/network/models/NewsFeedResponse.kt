/*
 * Holds a page of media items under either mediaItems or data, with totals kept as nullable
 * strings rather than numbers.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class NewsFeedResponse(
    @SerializedName("mediaItems")
    val mediaItems: List<MediaItem>,
    @SerializedName("data")
    val data: List<MediaItem>,
    @SerializedName("total")
    val totalCount: String?,
    @SerializedName("totalMediaItems")
    val totalMediaItemCount: String?
)
