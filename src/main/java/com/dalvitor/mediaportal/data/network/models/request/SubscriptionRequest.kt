/*
 * Binds a token to a business flow, a client type and an active flag. Only tokenID and active lack
 * defaults, so callers must always supply those two.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

class SubscriptionRequest(
    @SerializedName("token_id")
    val tokenID: String,
    @SerializedName("business_flow")
    val businessFlow: String = "feeds",
    @SerializedName("type")
    val type: String = "mobile",
    @SerializedName("subtype")
    val subType: String = "android",
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("business_flow_id")
    val businessFlowId: String? = null
)
