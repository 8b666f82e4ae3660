/*
 * Pairs a provider with its subscriber ID, read from the JSON keys shown.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class Provider (
    @SerializedName("provider")
    val provider : String,
    @SerializedName("subscriberId")
    val subscriberId : String
)
