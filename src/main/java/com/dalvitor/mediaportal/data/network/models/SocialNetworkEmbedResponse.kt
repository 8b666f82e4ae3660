/*
 * Gson fills each property from the snake_case JSON key in its SerializedName annotation, such as
 * author_name into authorName.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * media_id keeps its JSON key as its Kotlin name, unlike the camelCase properties.
 */
data class SocialNetworkEmbedResponse(
    @SerializedName("author_name")
    val authorName: String,
    @SerializedName("author_url")
    val authorUrl: String,
    @SerializedName("html")
    val html: String,
    @SerializedName("media_id")
    val media_id: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String,
    @SerializedName("title")
    val title: String
)
