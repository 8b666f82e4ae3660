/*
 * Reads the shortened URL from the JSON key short_url.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class ShortenURLResponse (
    @SerializedName("short_url")
    val shortURL : String
)
