/*
 * Request body asking for media item details; Gson writes each property under its annotated
 * snake_case key.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * The ids travel as single strings under plural-named keys, isUniqueSummary defaults to false, and
 * subscribers may be null.
 */
class MediaDetailListRequest(@SerializedName("media_item_ids") val mediaItemId:String,
                             @SerializedName("prospect_ids") val prospectId:String,
                             @SerializedName("is_unique_summary") val isUniqueSummary:Boolean = false,
                             @SerializedName("subscriptions") val subscribers: List<Provider>?)
