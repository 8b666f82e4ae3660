/*
 * Request body for fetching a media URL; Gson emits snake_case keys.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

/**
 * Here mediaItemId is an Int, while the media detail requests above carry it as a String.
 */
class SEAMediaUrlRequest(@SerializedName("media_item_id") val mediaItemId:Int,
                         @SerializedName("prospect_id") val prospectId:String,
                         @SerializedName("summary_id") val summaryId:String,
                         @SerializedName("media_type") val mediaType:String,
                         @SerializedName("stream_type") val streamType: String)
