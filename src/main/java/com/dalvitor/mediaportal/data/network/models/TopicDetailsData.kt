/*
 * Carries the list of topics inside a response's data object.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON key totalTopics fills topicsDetails, though the names differ.
 */
data class TopicDetailsData(
    @SerializedName("totalTopics")
    val topicsDetails: List<TopicDetail>
)
