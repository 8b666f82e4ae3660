package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Tag strings differ from property names; for example, topicId is tagged "news_feed_ids".
 */
data class TopicPushNotification(
    @SerializedName("news_feed_ids")
    val topicId: String,
    @SerializedName("customer_number")
    val customerNumber: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("is_notification")
    val isNotificationEnabled: Boolean,
    @SerializedName("saved_search_id")
    val savedSearchId: String
)
