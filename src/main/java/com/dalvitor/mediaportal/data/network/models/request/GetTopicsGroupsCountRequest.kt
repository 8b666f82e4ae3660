/*
 * Count request for topics and groups; topicIds is required, topicGroupIds may be null.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

data class GetTopicsGroupsCountRequest(
    @SerializedName("topicIds")
    var topicIds: List<Int>,
    @SerializedName("topicGroupIds")
    var topicGroupIds: List<Int>? = null,
)
