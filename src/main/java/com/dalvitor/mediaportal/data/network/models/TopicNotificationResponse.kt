/*
 * Maps snake_case JSON keys to a saved search id and its notification settings. It reuses the
 * request's NotificationConfig type, so both share one shape.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName
import com.dalvitor.mediaportal.data.network.models.request.TopicNotificationRequest

data class TopicNotificationResponse(
    @SerializedName("saved_search_id")
    val savedSearchId: String,
    @SerializedName("notification_config")
    val notificationConfig: TopicNotificationRequest.NotificationConfig
)
