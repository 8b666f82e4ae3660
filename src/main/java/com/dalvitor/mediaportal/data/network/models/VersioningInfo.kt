/*
 * Holds the lowest supported version and a list of unsupported version strings, mapped from
 * snake_case JSON keys.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class VersioningInfo(
    @SerializedName("minimum_supported")
    val minimumSupported: String,
    @SerializedName("unsupported")
    val unsupported: List<String>
)
