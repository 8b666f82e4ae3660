/*
 * Holds a success flag and a data object with two string-keyed integer maps, one for topics and
 * one for topic groups.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class GetTopicsGroupsCountResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: GetTopicsGroupsCountResponseData,
) {
    data class GetTopicsGroupsCountResponseData(
        @SerializedName("topicCountData") val topicCountData: Map<String, Int>,
        @SerializedName("topicGroupCountData") val topicGroupCountData: Map<String, Int>
    )
}
