/*
 * Request body with two string fields that Gson writes under the media_item_id and sentiment_label
 * keys.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

class ChangeSentimentRequest(
    @SerializedName(value = "media_item_id")
    val mediaItemId: String,
    @SerializedName(value ="sentiment_label")
    val prospectId: String,
)
