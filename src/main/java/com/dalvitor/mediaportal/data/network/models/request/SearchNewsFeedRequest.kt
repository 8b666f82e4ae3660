package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2
import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * searchBy's default reads off_brief_search, so off_brief_search must stay declared above it: true
 * gives "published", false gives "delivered". The property size carries the key "end_row" and from
 * carries "start_row". subscribers has no default, so callers must pass a list or null.
 */
class SearchNewsFeedRequest(
    @c_2("end_row")
    val size: Int,
    @c_2("start_row")
    val from: Int,
    @c_2("from_date")
    val fromDate: String,
    @c_2("to_date")
    val toDate: String,
    @c_2("search_text")
    val searchText: String,
    @c_2("ordered_by_asc")
    val order: Boolean = false,
    @c_2("news_feed_ids")
    val newsFeedIds: String,
    @c_2("ordered_by")
    val orderBy: String = "DeliveryDate",
    @c_2("off_brief_search")
    val off_brief_search: Boolean = false,
    @c_2("language_id")
    val language_id: Int = 0,
    @c_2("show_syndicates")
    val show_syndicates: Boolean = false,
    @c_2("search_by")
    val searchBy: String = if (off_brief_search) "published" else "delivered",
    @c_2("media_type_ids")
    val mediaTypeIds: String = "",
    @c_2("subscriptions")
    val subscribers: List<Provider>?,
)
