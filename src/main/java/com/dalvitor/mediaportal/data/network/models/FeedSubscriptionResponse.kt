/*
 * Gson model for a feed subscription that maps snake_case JSON keys to an id, a title and an
 * active flag.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class FeedSubscriptionResponse(

    @SerializedName("business_flow_id")
    val businessFlowId: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("active")
    val active:Boolean
)
