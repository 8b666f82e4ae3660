/*
 * Gson model for one saved-search feed tile; its snake_case JSON keys differ from the Kotlin
 * property names.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Only searchText and mediaTypeIds are nullable and so may be missing; media_type_ids arrives as a
 * single string, not a list.
 */
data class FeedTileResponse(

    @SerializedName("saved_search_id")
    val savedSearchID: String,

    @SerializedName("search_text")
    val searchText: String?,

    @SerializedName("media_type_ids")
    val mediaTypeIds: String?,

    @SerializedName("support_syndication")
    val supportSyndication : Boolean,

    @SerializedName("user_id")
    val userId  : String,

    @SerializedName("sort_order")
    val sortOrder : Int,

    @SerializedName("title")
    val title : String

)
