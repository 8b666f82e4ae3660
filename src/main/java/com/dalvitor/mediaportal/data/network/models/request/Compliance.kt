/*
 * Compliance event body with snake_case keys; application defaults to MOBILE_APP when omitted in
 * Kotlin, and the user id may be null.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

data class Compliance(
    @SerializedName("media_item_id") val mediaItemId: String,
    @SerializedName("prospect_id") val prospectId: String,
    @SerializedName("application") val application: String? = "MOBILE_APP",
    @SerializedName("event_type") val eventType: String,
    @SerializedName("user_id") val userId: Long?,
)
