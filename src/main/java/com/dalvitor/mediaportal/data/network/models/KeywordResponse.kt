/*
 * Holds one keyword with its count, as Gson reads it from a JSON object.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class KeywordResponse(
    @SerializedName("count")
    val count: Int,
    @SerializedName("keyword")
    val keyword: String
)
