/*
 * Wraps the single nullable url field of an SEA media reply.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class GetSEAMediaResponse(
    @SerializedName("url")
    val url: String?,
)
