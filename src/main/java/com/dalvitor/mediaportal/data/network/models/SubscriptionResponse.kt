/*
 * Gson maps user_subscription to one master subscription and business_flows to a list of feed
 * subscriptions.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class SubscriptionResponse(
  @SerializedName("user_subscription") val masterSubscriptionResponse: MasterSubscriptionResponse,
  @SerializedName("business_flows") val feedSubscriptionResponses: List<FeedSubscriptionResponse>,
)
