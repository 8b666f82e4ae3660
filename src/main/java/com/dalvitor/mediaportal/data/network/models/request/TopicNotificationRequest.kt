/*
 * Builds a notification setting for a saved topic feed, with snake_case JSON keys set by
 * SerializedName, so topicId is written as news_feed_ids.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

data class TopicNotificationRequest(
    @SerializedName("news_feed_ids") val topicId: String,
    @SerializedName("saved_search_type") val savedSearchType: String = "feeds",
    @SerializedName("is_notification") val isNotification: Boolean,
    @SerializedName("title") val title: String,
    @SerializedName("notification_config") val notificationConfig: NotificationConfig
) {
    /**
     * Serialized as the nested notification_config object.
     */
    data class NotificationConfig(
        @SerializedName("token_id") val token: String,
        @SerializedName("active") val active: Boolean
    )
}
