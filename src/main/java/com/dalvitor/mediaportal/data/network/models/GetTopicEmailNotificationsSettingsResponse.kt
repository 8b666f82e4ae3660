/*
 * Carries a success flag and a list of TopicEmailNotificationSettings entries.
 */
package com.dalvitor.mediaportal.data.network.models

import com.dalvitor.mediaportal.domain.models.TopicEmailNotificationSettings

data class GetTopicEmailNotificationsSettingsResponse(
    val success: Boolean,
    val data: List<TopicEmailNotificationSettings>
)
