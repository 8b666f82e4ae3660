/*
 * Pairs a client type with an email under snake_case JSON keys.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

/**
 * Neither field has a default, so callers must pass both.
 */
data class UserSettingRequest(
    @SerializedName("client_type")
    val clientType: String,
    @SerializedName("afr_subscriber_email")
    val afrSubscriberEmail: String
)
