/*
 * Holds a reply of media outlets with a success flag; its data object wraps the outlet list and an
 * optional searchAfter string, which callers must check for null.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

import com.dalvitor.mediaportal.domain.models.MediaOutlet

data class GetMediaOutletsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: GetMediaOutletsResponseData
) {
    data class GetMediaOutletsResponseData(
        @SerializedName("values") val values: List<MediaOutlet>,
        @SerializedName("searchAfter") val searchAfter: String?
    )
}
