/*
 * Request body for a news feed query; Gson writes each property under its annotated snake_case
 * key.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * Only mediaTypeIds has a default value; subscribers is nullable but must still be passed
 * explicitly.
 */
class NewsFeedRequest(@SerializedName("size") val size: Int,
                      @SerializedName("from") val from: Int,
                      @SerializedName("from_date") val fromDate: String,
                      @SerializedName("to_date") val toDate: String,
                      @SerializedName("saved_search_id") val savedSearchId: String,
                      @SerializedName("media_type_ids") val mediaTypeIds: String = "",
                      @SerializedName("subscriptions") val subscribers: List<Provider>?)
