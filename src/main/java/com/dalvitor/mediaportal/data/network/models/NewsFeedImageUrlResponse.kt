/*
 * Holds image and thumbnail URLs; both have defaults, so it can be built without arguments.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class NewsFeedImageUrlResponse(
    val image: String = "",
    @SerializedName("thumbnail-image")
    val thumbnail: String = ""
)
