/*
 * Reads a nullable resource URL from the JSON key resource_url.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class SEAMediaUrlResponse (
    @SerializedName("resource_url")
    val resourceUrl : String?
)
