/*
 * Maps camelCase properties to the snake_case JSON keys saved_search_id, from_date and to_date.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

/**
 * Both dates are plain Strings, so the caller supplies their format.
 */
class UnreadNewsFeedRequest(
    @SerializedName("saved_search_id")
    val savedSearchId: String,
    @SerializedName("to_date")
    val toDate: String,
    @SerializedName("from_date")
    val fromDate: String
)
