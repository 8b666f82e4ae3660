package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * Tag strings differ from property names; for example, topicId is tagged "news_feed_ids".
 */
data class TopicPushNotification(
    @c_2("news_feed_ids")
    val topicId: String,
    @c_2("customer_number")
    val customerNumber: String,
    @c_2("user_id")
    val userId: String,
    @c_2("is_notification")
    val isNotificationEnabled: Boolean,
    @c_2("saved_search_id")
    val savedSearchId: String
)
