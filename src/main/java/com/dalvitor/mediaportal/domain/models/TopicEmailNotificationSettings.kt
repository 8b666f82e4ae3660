package com.dalvitor.mediaportal.domain.models

/**
 * Data class for Topic's email notification settings
 *
 * @property topicId Id of the Topic
 * @property topicName name of the Topic
 * @property isAdministrator if a topic is administrated by the current user.
 * @property ownerID `ownerId` of the Topic
 * @property emailNotification if notification for updates topic is on
 * @property emailNotificationParams All info of the Topic's email notification settings
 */
data class TopicEmailNotificationSettings(
    var topicId: Int,
    var topicName: String,
    var isAdministrator: Boolean,
    var ownerID: Int,
    var emailNotification: Boolean,
    var emailNotificationParams: EmailNotificationParams
) {
    /**
     * @property isShared if a topic is shared
     * @property recipientCount number of recipients of the topic
     * @property filterCount number of filters of the Topic
     */
    data class EmailNotificationParams(
        var isShared: Boolean,
        var recipientCount: Int,
        var filterCount: Int
    )
}
