/*
 * Gson model for general settings read from JSON.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * maxFeedLimit is nullable, so a missing max_feed_limit key yields null.
 */
data class GeneralSetting(

    @SerializedName("network_timeout")
    val networkTimeout: Long,

    @SerializedName("max_feed_limit")
    val maxFeedLimit: Int?,
)
