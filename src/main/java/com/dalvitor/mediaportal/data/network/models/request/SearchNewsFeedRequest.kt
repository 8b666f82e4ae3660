/*
 * Describes a paged, date-bounded text search over news feeds. Gson writes each property under its
 * SerializedName key, so the Kotlin names need not match the JSON.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName
import com.dalvitor.mediaportal.data.network.models.Provider

class SearchNewsFeedRequest(
    @SerializedName("end_row")
    val size: Int,
    @SerializedName("start_row")
    val from: Int,
    @SerializedName("from_date")
    val fromDate: String,
    @SerializedName("to_date")
    val toDate: String,
    @SerializedName("search_text")
    val searchText: String,
    @SerializedName("ordered_by_asc")
    val order: Boolean = false,
    @SerializedName("news_feed_ids")
    val newsFeedIds: String,
    @SerializedName("ordered_by")
    val orderBy: String = "DeliveryDate",
    @SerializedName("off_brief_search")
    val off_brief_search: Boolean = false,
    @SerializedName("language_id")
    val language_id: Int = 0,
    @SerializedName("show_syndicates")
    val show_syndicates: Boolean = false,
    @SerializedName("search_by")
    val searchBy: String = if (off_brief_search) "published" else "delivered",
    @SerializedName("media_type_ids")
    val mediaTypeIds: String = "",
    @SerializedName("subscriptions")
    val subscribers: List<Provider>?,
)
