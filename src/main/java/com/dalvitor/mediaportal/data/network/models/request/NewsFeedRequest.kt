package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * size and from have no defaults; mediaTypeIds defaults to an empty string, and subscribers must
 * be passed even when null.
 */
class NewsFeedRequest(@c_2("size") val size: Int,
                      @c_2("from") val from: Int,
                      @c_2("from_date") val fromDate: String,
                      @c_2("to_date") val toDate: String,
                      @c_2("saved_search_id") val savedSearchId: String,
                      @c_2("media_type_ids") val mediaTypeIds: String = "",
                      @c_2("subscriptions") val subscribers: List<Provider>?)
