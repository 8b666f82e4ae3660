/*
 * Request body for a coverage news feed, limited by size and from, a date range and a saved
 * search, with Gson writing each field under its snake_case key.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName
import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * The feed id, search text and media type filters default to empty strings, and the provider
 * subscriptions list may be null.
 */
class CoverageNewsFeedRequest(
    @SerializedName(value = "size")
    val size: Int,
    @SerializedName(value = "from")
    val from: Int,
    @SerializedName(value = "from_date")
    val fromDate: String,
    @SerializedName(value = "to_date")
    val toDate: String,
    @SerializedName(value = "saved_search_id")
    val savedSearchId: String,
    @SerializedName(value = "news_feed_ids")
    val newsFeedIds: String = "",
    @SerializedName(value = "search_text")
    val searchText: String = "",
    @SerializedName(value = "media_type_ids")
    val mediaTypeIds: String = "",
    @SerializedName(value ="subscriptions")
    val subscribers: List<Provider>?,
)
